/*
 * Keeps a RemindReceiver registered for wifi state changes while the service is running. Each
 * start stores the language from the "lang" extra in the default SharedPreferences, or reads it
 * back when the system restarts the service with a null intent. Stopping the service unregisters
 * the receiver.
 */
package com.prinorix.forexpedia.data.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.prinorix.forexpedia.data.receiver.RemindReceiver;

public class RemindService extends Service {

    private BroadcastReceiver receiver;

    SharedPreferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("RemindService", "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("RemindService", "onDestroy - unregister receiver");
        try {
            // If onStartCommand never ran, the receiver is null and unregistering throws; the
            // catch lets destruction finish.
            unregisterReceiver(receiver);
        }catch (Exception ex) {ex.printStackTrace();}

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service can only be started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("RemindService", "onStartCommand");

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        String lang = null;
        if (intent != null) {
            lang = intent.getStringExtra("lang");
            // Saving the language lets a sticky restart, which delivers a null intent, recover the
            // value from the else branch.
            preferences.edit().putString("remindLangDataNotDownloadedYet", lang).apply();
        } else {
            lang = preferences.getString("remindLangDataNotDownloadedYet", null);
        }
        Log.d("RemindService", "save remindLangDataNotDownloadedYet" + lang);

        // One receiver serves every start, so onDestroy unregisters all that was registered;
        // START_STICKY asks the system to restart the service after it is killed.
        if (receiver == null) {
            Log.d("RemindService", "register receiver");
            receiver = new RemindReceiver();
            registerReceiver(receiver, new IntentFilter("android.net.wifi.STATE_CHANGE"));
        }

        return START_STICKY;
    }
}
