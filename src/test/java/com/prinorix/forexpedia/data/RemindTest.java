/*
 * Tests the reminder path taken when the first-start dialog is answered with its negative button.
 * The app then starts RemindService, which stores the language to remind about. A later Wi-Fi
 * connection posts notification 42, which opens MainActivity, and clears the stored language.
 * Wi-Fi changes are simulated by broadcasting a network state change with a built NetworkInfo, and
 * the started service is run by hand with the intent the app gave it.
 */
package com.prinorix.forexpedia.data;

import static com.prinorix.forexpedia.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.prinorix.forexpedia.data.prefs.AppPreferences;
import com.prinorix.forexpedia.data.service.RemindService;
import com.prinorix.forexpedia.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class RemindTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private void wifi(boolean connected) {
        // "android.net.wifi.STATE_CHANGE" is the action of
        // WifiManager.NETWORK_STATE_CHANGED_ACTION, whose NetworkInfo extra carries the simulated
        // state.
        Intent change = new Intent("android.net.wifi.STATE_CHANGE");
        change.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(change);
        // Idling delivers the broadcast to its receivers before the test looks at notifications.
        idle();
    }

    /** Runs the reminder service as the system would for the intent the app started it with. */
    private void runService(Intent intent) {
        // onCreate runs first, then onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(RemindService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void continuingOnMobileDataRemindsOnceWifiConnects() {
        start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("mobile data"));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Robolectric records the service start without running it, so the recorded intent is
        // taken here and run through runService.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RemindService.class.getName(), started.getComponent().getClassName());
        runService(started);
        assertEquals("en", new AppPreferences(app).getRemindDownloaded());

        // A disconnect must post nothing; only a connection brings the reminder.
        wifi(false);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        wifi(true);
        Notification reminder = shadowOf(notifications).getNotification(42);
        assertEquals("The data can be downloaded", reminder.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("notif", false));
        assertEquals("en", tap.getStringExtra("lang"));
        // A shown reminder clears the stored language, and the service stops itself.
        assertNull(new AppPreferences(app).getRemindDownloaded());
        assertEquals(RemindService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void reminderForAnotherLanguageNamesIt() {
        // The service is started with "ru" directly, with no app start, and its title names the
        // language in upper case.
        runService(new Intent(app, RemindService.class).putExtra("lang", "ru"));
        wifi(true);
        assertEquals("The data (RU) can be downloaded",
                shadowOf(notifications).getNotification(42).extras.getString(Notification.EXTRA_TITLE));
    }
}
