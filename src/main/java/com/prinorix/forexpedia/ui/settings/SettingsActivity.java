/*
 * Starts the settings screen: startIntent builds an explicit intent for this activity, and
 * onCreate puts SettingsFragment in the content view.
 */
package com.prinorix.forexpedia.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.prinorix.forexpedia.ui.base.BaseActivity;

/**
 * Hosts SettingsFragment, a framework fragment, through the framework fragment manager.
 */
public class SettingsActivity extends BaseActivity {

    public static Intent startIntent(Context context) {
        return new Intent(context, SettingsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start; after recreation the fragment manager restores the existing
        // fragment.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }
}
