/*
 * Wraps the default SharedPreferences for app-wide settings. These are the content language, the
 * database version, a reminder flag and per-table, per-language last-update times in seconds.
 * DatabaseHelper reads the language from it to filter its counts. When no language has been saved,
 * the default comes from the device locale, mapped onto the app's own language ids.
 */
package com.prinorix.forexpedia.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.prinorix.forexpedia.R;

import timber.log.Timber;

import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class AppPreferences {
    private static final String TAG = AppPreferences.class.getSimpleName();
    private final SharedPreferences preferences;

    private Context context;

    public AppPreferences(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void removeRemindDownloaded() {
        preferences.edit().remove("remindLangDataNotDownloadedYet").apply();
    }

    public String getRemindDownloaded() {
        // Returns null when the key was never stored or was removed by removeRemindDownloaded.
        return preferences.getString("remindLangDataNotDownloadedYet", null);
    }

    public String getLanguage() {
        return preferences.getString("lang", getDefaultLanguage());
    }

    public void setLang(String langId) {
        // commit writes synchronously, so a getLanguage call right after sees the new id. The
        // other setters use the asynchronous apply.
        preferences.edit().putString("lang", langId).commit();
    }

    public String getLanguageName() {
        String l = this.getLanguage();
        Log.d(TAG, "getLanguageName " + l);
        // Looks up the id's position in lang_ids and reads the name at the same index in langs, so
        // both arrays must stay in the same order. An id missing from lang_ids gives index -1 and
        // throws ArrayIndexOutOfBoundsException.
        return context.getResources().getStringArray(R.array.langs)[Arrays.asList(context.getResources().getStringArray(R.array.lang_ids)).indexOf(l)];
    }

    public int getDBVersion() {
        return preferences.getInt("PREF_KEY_DB_VERSION", 1);
    }

    public void setDBVersion(int version) {
        preferences.edit().putInt("PREF_KEY_DB_VERSION", version).apply();
    }

    public long getTimeLastUpdate(String table, String lang) {
        long defaultTime = 0;
        // Only en and ru fall back to this fixed time; every other language defaults to 0 until
        // setTimeLastUpdate is called.
        if (lang.equals("en") || lang.equals("ru"))
            defaultTime = 1463819326;
        // Keys are per table and language, for example PREF_KEY_LAST_UPDATE_articles_en.
        long time = preferences.getLong(String.format("PREF_KEY_LAST_UPDATE_%s_%s", table, lang), defaultTime);

        return time;
    }

    public void setTimeLastUpdate(String table, String lang) {
        // Milliseconds are divided down to whole seconds, so 12,345,678 ms is stored as 12345.
        long time = new Date().getTime() / 1000;
        preferences.edit().putLong(String.format("PREF_KEY_LAST_UPDATE_%s_%s", table, lang), time).apply();

        Log.d(TAG, "Utils.setUpDate | New update date: " + time);
    }

    private static String getDefaultLanguage() {
        String defaultLanguage = Locale.getDefault().getLanguage();
        // The device codes es and zh stand for the app's ids sp and cn.
        if (defaultLanguage.equals("es"))
            defaultLanguage = "sp";
        if (defaultLanguage.equals("zh"))
            defaultLanguage = "cn";
        Timber.d("getDefaultLanguage: defaultLanguage=%1$s", defaultLanguage);
        // Any other device language falls back to "en"; for example, a German locale "de" gives
        // "en".
        if (!defaultLanguage.equals("en") && !defaultLanguage.equals("ru") && !defaultLanguage.equals("sp") && !defaultLanguage.equals("cn") && !defaultLanguage.equals("id"))
            defaultLanguage = "en";

        return defaultLanguage;
    }
}
