/*
 * Base for the app's activities: it colors the status bar on Lollipop and later, and registers
 * itself as the application's current activity while resumed. Rx subscriptions collected in
 * subscriptions are cleared when the activity is destroyed.
 */
package com.prinorix.forexpedia.ui.base;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.prinorix.forexpedia.App;
import com.prinorix.forexpedia.R;
import rx.subscriptions.CompositeSubscription;

public abstract class BaseActivity extends AppCompatActivity {

	protected App app;
	/**
	 * Subclasses add their Rx subscriptions here; clear() in onDestroy unsubscribes them all and
	 * leaves the container usable.
	 */
	protected CompositeSubscription subscriptions = new CompositeSubscription();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.setStatusBarColor(getResources().getColor(R.color.primaryColorDark));
		}
		app = (App) getApplicationContext();
	}

	@Override
	protected void onResume() {
		super.onResume();
		app.setCurrentActivity(this);
	}

	@Override
	protected void onPause() {
		clearCurrentActivity();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		subscriptions.clear();
		super.onDestroy();
	}

	private void clearCurrentActivity() {
		// Clears only when the app still points at this activity, so another activity's
		// registration is left in place.
		if (this.equals(app.getCurrentActivity())) {
			app.setCurrentActivity(null);
		}
	}

}
