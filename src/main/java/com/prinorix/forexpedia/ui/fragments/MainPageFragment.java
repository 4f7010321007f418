/*
 * Home screen: sets the title to the app name, sends message 17 to MainActivity's handler, turns
 * on MainActivity.doubleBackEnabled and inflates the main page layout.
 */
package com.prinorix.forexpedia.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prinorix.forexpedia.R;
import com.prinorix.forexpedia.ui.MainActivity;
import com.prinorix.forexpedia.ui.base.BaseFragment;

public class MainPageFragment extends BaseFragment {

    public MainPageFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // 16: set the screen title
        MainActivity.messageHandler.sendMessage(
                MainActivity.messageHandler.obtainMessage(16, getString(R.string.app_name)));
        MainActivity.messageHandler.sendEmptyMessage(17);
        // A static flag on MainActivity; none of these fragments sets it back to false.
        MainActivity.doubleBackEnabled = true;
        View view = inflater.inflate(R.layout.fragment_main_page_, container, false);
        return view;
    }

}
