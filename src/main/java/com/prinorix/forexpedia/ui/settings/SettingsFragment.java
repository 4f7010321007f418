/*
 * Shows the app's preference screen with two clickable entries: one asks the presenter to refresh
 * all data, the other opens a language picker. In onCreate the fragment builds the progress dialog
 * and preference store, then creates the presenter before attaching click listeners, so presenter
 * is set before any click arrives. The presenter drives the progress dialog through showLoader
 * while an update runs. Applying a picked language stores its id, schedules MainActivity to start
 * a second later and ends the process.
 */
package com.prinorix.forexpedia.ui.settings;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Log;

import com.prinorix.forexpedia.R;
import com.prinorix.forexpedia.data.DataRepository;
import com.prinorix.forexpedia.data.prefs.AppPreferences;
import com.prinorix.forexpedia.ui.MainActivity;

import java.util.Arrays;

import timber.log.Timber;

public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener, SettingsContract.View {
   /**               View-Presenter                 */

    private SettingsContract.Presenter presenter;

    /**
     * Shared with the presenter, which reads the language for updates; the fragment reads it and
     * writes it for the picker.
     */
    private AppPreferences languagePrefs;

    /**
     * Not cancelable, so the user cannot close it while an update runs; only showLoader(false) or
     * onDestroy closes it.
     */
    private ProgressDialog progressDialog;

    /**
     * Null until the language picker is first opened; kept so onDestroy can close it.
     */
    private AlertDialog languageDialog;

    /**
     * Index of the item tapped in the picker, or -1 while none has been tapped since the dialog
     * opened.
     */
    private int selectedIndex = -1;

    /**
     *              LifeCycle
     * */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        languagePrefs = new AppPreferences(getActivity());

        // the presenter registers itself through setPresenter
        new SettingsPresenter(this, languagePrefs, new DataRepository(getActivity()));
        // Both preferences share this fragment as their click listener, and onPreferenceClick
        // tells them apart by key.
        findPreference(getString(R.string.update_key)).setOnPreferenceClickListener(this);
        Preference preference = findPreference(getString(R.string.lang_key));
        // The summary shows the current language name when the screen opens.
        preference.setSummary(languagePrefs.getLanguageName());
        preference.setOnPreferenceClickListener(this);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null if the picker was never opened; closing both dialogs here keeps their windows from
        // outliving the fragment.
        if (languageDialog != null){
            languageDialog.dismiss();
        }
        progressDialog.dismiss();
        // Stops a running update so its callbacks no longer call showLoader on this fragment.
        presenter.unsubscribe();
    }

    /**
     *                       MVP
     * */

    @Override
    public void setPresenter(SettingsContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoader(boolean show) {
        if (show){
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }

    /**
     *
     *                  OnClick
     * */

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Keys are compared against string resources; any other key is ignored but still reported
        // as handled by returning true.
        if(preference.getKey().equals(getString(R.string.update_key))){

            presenter.update();
        } else if (preference.getKey().equals(getString(R.string.lang_key))){
            showLanguageDialog();
        }
        return true;
    }

    private void showLanguageDialog(){
        // Each opening starts with no choice, so a tap before a cancel is not applied later.
        selectedIndex = -1;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String[] langs = getResources().getStringArray(R.array.langs);
        final String[] langsIDs = getResources().getStringArray(R.array.lang_ids);

        String selectedLang = languagePrefs.getLanguage();
        // indexOf yields -1 when the stored id is not in lang_ids, which leaves no item checked;
        // with three ids and the stored id second, position is 1.
        int position = Arrays.asList(langsIDs).indexOf(selectedLang);

        // Tapping an item only records its index; nothing is saved until Apply.
        builder.setSingleChoiceItems(langs, position, this::onLanguageItemSelected);
        // The tapped index comes from langs but is used on langsIDs, so both arrays must list the
        // same languages in the same order.
        builder.setPositiveButton(R.string.apply, (dialog, which) -> applyLanguage(langsIDs, dialog, which));
        builder.setNegativeButton(R.string.cancel, SettingsFragment::dismissDialog);
        builder.setCancelable(true);
        languageDialog = builder.create();
        languageDialog.show();
    }

    final void onLanguageItemSelected(DialogInterface dialog, int which){
        selectedIndex = which;
        Log.d("ForexPedia", " " + selectedIndex);
    }

    final void applyLanguage(final String[] langsIDs, DialogInterface dialog, int which){
        // If nothing was tapped since opening, Apply just closes the dialog without changing the
        // language or restarting.
        if (selectedIndex != -1){
            languagePrefs.setLang(langsIDs[selectedIndex]);
            Timber.d("langsIDs[position] " + langsIDs[selectedIndex]);

            // schedule a relaunch in one second, then kill the process so the new language applies
            Intent mStartActivity = new Intent(getActivity().getApplicationContext(), MainActivity.class);
            int mPendingIntentId = 0;
            // Request code 0 and flags 0; the alarm below fires this intent to start MainActivity.
            PendingIntent mPendingIntent = PendingIntent.getActivity(getActivity(), mPendingIntentId,    mStartActivity, 0);
            AlarmManager mgr = (AlarmManager) getActivity().getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            // RTC counts against wall-clock time and does not wake a sleeping device.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent);
            // Nothing after this call runs; the pending alarm is what brings the app back.
            System.exit(1);
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which){
        // cancel() rather than dismiss(), so the Cancel button takes the same cancel path as the
        // back key allowed by setCancelable(true).
        dialog.cancel();
    }
}
