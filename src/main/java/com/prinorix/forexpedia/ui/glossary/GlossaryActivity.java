package com.prinorix.forexpedia.ui.glossary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.prinorix.forexpedia.ui.base.BaseActivity;

/**
 * Hosts the glossary list under the support action bar that its search view is built from.
 */
public class GlossaryActivity extends BaseActivity {

    public static Intent startIntent(Context context) {
        return new Intent(context, GlossaryActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the TermsFragment already added. Adding one
        // again here would stack a second list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new TermsFragment()).commit();
        }
    }
}
