/*
 * Shows a dialog that lists the apps able to handle a plain-text ACTION_SEND intent. The rows come
 * from ShareAdapter, which receives the text, subject and link to share. The context passed in
 * must be an Activity because the adapter receives it cast to one.
 */
package com.prinorix.forexpedia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.prinorix.forexpedia.R;
import com.prinorix.forexpedia.ui.adapters.ShareAdapter;

import java.util.List;

public class ShareHelper
{
	Context context;

	public ShareHelper(Context context ) {
		this.context = context;
	}

	public void share(String text, String subject, String link ){
		Intent share = new Intent( android.content.Intent.ACTION_SEND );
		share.setType( "text/plain" );

		final PackageManager pm = context.getPackageManager();
		// Flags of 0 mean no filtering, so every activity that resolves the text/plain send intent
		// is listed.
		List<ResolveInfo> activityList = pm.queryIntentActivities( share, 0 );

		AlertDialog.Builder builder = new AlertDialog.Builder( context );

		builder.setTitle( context.getResources().getString( R.string.share2 ) );

		// The cast throws ClassCastException if the context is not an Activity; the dialog's own
		// click listener does nothing.
		builder.setAdapter(new ShareAdapter((Activity) context, R.layout.share_list, activityList.toArray(), text, subject, link )
			,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}
		);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
