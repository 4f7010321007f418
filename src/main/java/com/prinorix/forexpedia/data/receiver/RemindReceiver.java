/*
 * Reacts to wifi state broadcasts while RemindService keeps it registered. When wifi connects and
 * a language is recorded as waiting in preferences, it clears that record and posts a notification
 * that opens MainActivity with that language. It then stops RemindService, whose onDestroy
 * unregisters this receiver.
 */
package com.prinorix.forexpedia.data.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.prinorix.forexpedia.R;
import com.prinorix.forexpedia.data.prefs.AppPreferences;
import com.prinorix.forexpedia.data.service.RemindService;
import com.prinorix.forexpedia.ui.MainActivity;

public class RemindReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("RemindReceiver", "onReceive!");

        AppPreferences settings = new AppPreferences(context);
        // Only the wifi state action is handled, and every other action is ignored.
        if (intent.getAction().equals("android.net.wifi.STATE_CHANGE")) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            Log.i("RemindReceiver", "info " + info.toString());
            Log.i("RemindReceiver", "available? " + info.isAvailable());
            Log.i("RemindReceiver", "connected? " + info.isConnected());
            Log.i("RemindReceiver", "=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-");
            // Broadcasts that report a disconnected or connecting state leave the pending language
            // in place for a later connect.
            if (info.isConnected()) {
                Log.d("RemindReceiver", "is connected!!!!!!! ");

                String remindDownloaded = settings.getRemindDownloaded();
                if (remindDownloaded != null) {
                    Log.d("RemindReceiver", "show notif");
                    // The record is cleared before notifying, so later connect broadcasts find
                    // null and do not notify again.
                    settings.removeRemindDownloaded();

                    // The plain title is used when the pending language matches the app's current
                    // language. Otherwise the language code is uppercased into the formatted
                    // title, so "de" shows as "DE".
                    showNotification(context,
                            settings.getLanguage().equals(remindDownloaded) ?
                                    context.getString(R.string.notification_title) :
                                    String.format(context.getString(R.string.notification_title_lang), remindDownloaded.toUpperCase()),
                                    remindDownloaded);

                    context.stopService(new Intent(context, RemindService.class));
                }
            }
        }
    }

    void showNotification(Context context, String title, String lang) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(title)
                .setAutoCancel(true)
                ;

        Intent mainActivityIntent = new Intent(context, MainActivity.class);
        // The extras mark the launch as coming from this notification and carry the pending
        // language to MainActivity.
        mainActivityIntent.putExtra("notif", true);
        mainActivityIntent.putExtra("lang", lang);

        // With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent keeps
        // its identity but takes these new extras.
        builder.setContentIntent(PendingIntent.getActivity(context, 0, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 42 makes a new notification replace an earlier one instead of adding
        // another.
        notificationManager.notify(42, builder.build());
    }

    private int getNotificationIcon() {
        boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_launcher : R.drawable.ic_launcher;
    }
}
