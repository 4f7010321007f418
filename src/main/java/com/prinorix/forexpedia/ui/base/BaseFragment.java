/*
 * Common superclass for the app's fragments; its onResume only defers to Fragment.
 */
package com.prinorix.forexpedia.ui.base;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {

	@Override
	public void onResume() {
		super.onResume();
	}

}
