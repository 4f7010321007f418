/*
 * Turns a Unix timestamp in seconds, given as a string, into English text: the hour without a
 * leading zero, two-digit minutes, the full month name, the day and the year.
 */
package com.prinorix.forexpedia.utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter {
    public static String timestampToDate(String unixSeconds) {
        // Parsing runs outside the try, so non-numeric input throws NumberFormatException instead
        // of returning "xx".
        long seconds = Long.parseLong( unixSeconds );
        String date;
        try {
            Log.d( "ForexPedia", "Utils.timestampToDate | timestamp " + seconds );
            // 'H' gives hours 0-23
            SimpleDateFormat sdf = new SimpleDateFormat( "H:mm', 'MMMM d', ' yyyy", Locale.ENGLISH );
            // Seconds are multiplied by 1000 for Date, and the result is formatted in the default
            // time zone.
            Date netDate = (new Date( seconds * 1000 ));
            date = sdf.format( netDate );
        }
        catch ( Exception ex ) {
            date = "xx";
        }
        return date;
    }
}
