/*
 * Sets up the app process: on start it applies the saved language as the default locale and
 * resource configuration, then starts crash reporting through Fabric with Crashlytics. It also
 * holds process-wide static flags and a reference to whichever activity last registered itself
 * through setCurrentActivity.
 */
package com.prinorix.forexpedia;

import io.fabric.sdk.android.Fabric;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.prinorix.forexpedia.data.prefs.AppPreferences;

import java.util.Locale;

import timber.log.Timber;

public class App extends Application {

    /**
     * Static, so it lasts for the life of the process and starts false again after a restart.
     */
    public static boolean isReady = false;
    /**
     * False until MainActivity's first pass of handleIntent in this process.
     */
    public static boolean launched = false;
    Locale locale = null;
    /**
     * Stays null until setCurrentActivity is called; the getter can return null before that.
     */
    private Activity currentActivity = null;

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d( "ForexPedia", "onCreate" );
        // Runs before anything else in the process loads resources, so those resources resolve in
        // the saved language.
        applyLanguage();

        Fabric.with( this, new Crashlytics() );
    }

    /**
    * Getter and Setter for currentActivity
    */

    public Activity getCurrentActivity() {
            return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
            this.currentActivity = currentActivity;
    }

    /**
     * Reads the language code from AppPreferences, makes it the JVM default Locale, and pushes it
     * into the base context's resources. For example, "ru" becomes Locale("ru"), so strings
     * resolve from Russian resources if they exist.
     */
    void applyLanguage() {
        AppPreferences prefs = new AppPreferences(this);
        String lang = prefs.getLanguage();
        Timber.e( "lang = %1$s", lang );
        // A fresh Configuration is built and only its locale is set before it is applied.
        Configuration config = new Configuration();
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
