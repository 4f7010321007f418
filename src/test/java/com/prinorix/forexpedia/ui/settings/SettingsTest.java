/*
 * Drives the settings screen of a running app under Robolectric. openSettings starts MainActivity,
 * builds the SettingsActivity it asked to start, and keeps two things for the tests: the fragment
 * at android.R.id.content and the shadowed AlarmManager. Each test presses a preference through
 * click, which calls its click listener directly and then idles. The language tests press the
 * dialog's apply button through apply, which turns the app's System.exit into a returned string so
 * the restart alarm can still be checked afterwards.
 */
package com.prinorix.forexpedia.ui.settings;

import static com.prinorix.forexpedia.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.prinorix.forexpedia.StubServer;
import com.prinorix.forexpedia.data.prefs.AppPreferences;
import com.prinorix.forexpedia.ui.MainActivity;

import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private PreferenceFragment settings;
    private ShadowAlarmManager alarms;

    @Before
    public void openSettings() {
        MainActivity main = start();
        send(23, null);
        // The calls above must leave MainActivity having started an activity, and that intent is
        // what builds SettingsActivity here. setup runs it through its lifecycle so the preference
        // fragment is attached before idle lets queued work finish.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    private void click(String key) {
        Preference preference = settings.findPreference(key);
        // Calls the listener rather than clicking a view, so a missing key or a preference with no
        // click listener ends in a NullPointerException instead of a silent no-op.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        idle();
    }

    @Test
    public void updatesDataAndAppliesAChosenLanguageOnRestart() throws Exception {
        assertEquals("English", settings.findPreference("pref_lang").getSummary());
        try (StubServer server = new StubServer()) {
            click("pref_update");
            // the loader was shown; a fast update may already have dismissed it
            assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
            waitUntil(() -> "5".equals(query("SELECT COUNT(*) FROM tutorials WHERE lang='en'")));
            waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        }

        click("pref_lang");
        AlertDialog languages = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 0 is checked while the stored language is English; position 1 is the entry that
        // the assertion below expects to be stored as ru.
        assertEquals(0, languages.getListView().getCheckedItemPosition());
        languages.getListView().performItemClick(null, 1, 1);
        idle();
        // Applying a different language makes the app exit with status 1, and it schedules an
        // alarm whose PendingIntent targets MainActivity, as the last assertion checks.
        assertEquals("exit 1", apply(languages));
        assertEquals("ru", new AppPreferences(RuntimeEnvironment.getApplication()).getLanguage());
        assertEquals(MainActivity.class.getName(),
                shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
    }

    /** Presses apply in the language dialog; returns "exit N" if the app exits, else null. */
    private static String apply(AlertDialog languages) {
        // The previous manager is kept so the finally block restores it whether or not an exit was
        // caught. checkPermission is left empty so that no other checks, including putting the old
        // manager back, are refused. On Java 18 and later, setSecurityManager throws unless the
        // JVM runs with -Djava.security.manager=allow.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            languages.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // Reaching this line means the click and the queued work it caused finished without
            // calling System.exit.
            return null;
        } catch (SecurityException exit) {
            return exit.getMessage();
        } finally {
            System.setSecurityManager(before);
        }
    }

    @Test
    public void applyWithNoLanguageChosenChangesNothing() {
        // a language tapped and then cancelled is not applied when the dialog is opened again
        click("pref_lang");
        AlertDialog cancelled = (AlertDialog) ShadowDialog.getLatestDialog();
        cancelled.getListView().performItemClick(null, 1, 1);
        cancelled.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        click("pref_lang");
        // A null here means the app did not exit, so the tap at position 1 that was cancelled
        // earlier was not carried into the reopened dialog. The empty alarm queue below confirms
        // that no restart was scheduled.
        assertNull(apply((AlertDialog) ShadowDialog.getLatestDialog()));
        assertEquals("en", new AppPreferences(RuntimeEnvironment.getApplication()).getLanguage());
        assertNull(alarms.getNextScheduledAlarm());
    }
}
