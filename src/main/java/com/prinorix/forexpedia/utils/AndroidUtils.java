/*
 * Holds static helpers used across the app: hiding the keyboard, checking connectivity, deciding
 * whether downloaded content is stale, shortening HTML text, resetting the database on a version
 * change, building styled spans, and converting dp to pixels. trimAccurate and trimSpecialSigns
 * work as a pair: the first avoids cutting through a tag and falls back to the second, which
 * avoids cutting through a listed entity. Each result ends with "…".
 */
package com.prinorix.forexpedia.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.prinorix.forexpedia.data.database.DatabaseHelper;
import com.prinorix.forexpedia.data.prefs.AppPreferences;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class AndroidUtils {

	/**
	 * Hides the soft keybord
	 * */
	public  static void hideKeybord( View view ) {

        // A null view is ignored.
        if ( view != null ) {
              ((InputMethodManager)view.getContext().getSystemService( Context.INPUT_METHOD_SERVICE )).hideSoftInputFromWindow( view.getWindowToken(), 0 );
        }
	}

	public  static boolean isNetworkConnected( Context thisContext ) {
        ConnectivityManager connectionManager = (ConnectivityManager) thisContext.getSystemService(
                Context.CONNECTIVITY_SERVICE );
        // True only when there is an active network and it reports connected.
        NetworkInfo activeNetwork = connectionManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
	}

	public static boolean isWifiConnected( Context context ) {
        boolean isWifiConnected = false;
        ConnectivityManager connectionManager = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
        NetworkInfo activeNetwork = connectionManager.getActiveNetworkInfo();
        // Returns false for any active network that is not Wi-Fi, even if it is connected.
        if ( activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI ) {
              isWifiConnected = activeNetwork.isConnected();
        }
        return isWifiConnected;
	}

	/**
	 * Uses only the tutorials timestamp. It returns 0 when that timestamp equals the fixed value
	 * below, 1 when more than 336 hours have passed, and 2 otherwise.
	 */
	public static int checkOutdated( Context context, String lang ) {
        AppPreferences prefs = new AppPreferences( context );
        // Time in whole seconds, so the difference is in the same unit as the stored timestamp.
        long currentTimeStamp = ( new Date().getTime() / 1000 );
        long hoursSinceUpdate;

        long lastUpdate = prefs.getTimeLastUpdate( "tutorials", lang );

        if ( lastUpdate == 1463819326 ) {
              return 0;
        }

        // Integer division truncates, so 336 hours and 59 minutes counts as 336 and returns 2.
        hoursSinceUpdate = ( currentTimeStamp - lastUpdate ) / 3600;
        Log.d( "ForexPedia", "Utils.checkOutdated | datesDiff_Hours " + hoursSinceUpdate );

        // 14 days
        if ( hoursSinceUpdate > 336 ) {
              return 1;
        }
        else {
              return 2;
        }
	}

    /**
    * trims the string to the given size
    * if an html tag crosses the limit the string is trimmed before it
    * */

	public static String trimAccurate( String text_in, int size_out ) {
        String text = text_in;
        if ( text_in.length() > size_out ) {
              String str1 = text_in.substring( 0, size_out );
              String str2 = text_in.substring( size_out, text_in.length() );

              // last '<' in str1, a '>' found first means no tag is cut; -1 when there is none
              int k1 = -1;
              for ( int i = str1.length() - 1; i >= 0; i-- ) {
                    if ( str1.charAt( i ) == '<' ) {
                          k1 = i;
                          break;
                    }
                    if ( str1.charAt( i ) == '>' ) {
                          text = trimSpecialSigns( text, size_out );
                          return text;
                    }
              }

              // first '>' in str2, a '<' found first means no tag is cut; -1 when there is none
              int k2 = -1;
              for ( int j = 0; j < str2.length(); j++ ) {
                    if ( str2.charAt( j ) == '>' ) {
                          k2 = j;
                          break;
                    }
                    if ( str2.charAt( j ) == '<' ) {
                          text = trimSpecialSigns( text, size_out );
                          return text;
                    }
              }

              // a tag crosses the limit when str1 opens it and str2 closes it
              if ( k1 != -1 && k2 != -1 ) {
                    // Cuts just before the '<' of the tag that crosses the limit.
                    text = str1.substring( 0, k1 ) + "…";
              }
              else {
                    text = trimSpecialSigns( text, size_out );
              }
        }
        return text;
	}

    /**
    * trims the string to the given size
    * if an html entity crosses the limit the string is trimmed before it
    * */
    public static String trimSpecialSigns( String text_in, int size_out ) {
        String text = text_in;
        if ( text.length() > size_out ) {
            String[] entities = { "&mdash;", "&euro;", "&ouml;", "&ldquo;", "&hellip;",
                    "&rsquo;", "&ndash;", "&reg;", "&rdquo;", "&quot;",
                    "&amp;", "&eacute;", "&lsquo;", "&nbsp;", "&#39;" };
            // Only these entities are recognised; any other entity is cut like plain text.
            Set<String> entitiesSet = new HashSet<>( Arrays.asList(entities) );

            String str1 = text_in.substring( 0, size_out );
            String str2 = text_in.substring( size_out, text_in.length() );

            // last '&' in str1
            int k1 = 0;
            for ( int i = str1.length() - 1; i >= 0; i-- ) {
                if ( str1.charAt( i ) == '&' ) {
                    k1 = i;
                    break;
                }
            }

            // first ';' in str2
            int k2 = 0;
            for ( int j = 0; j < str2.length(); j++ ) {
                if ( str2.charAt( j ) == ';' ) {
                    k2 = j;
                    break;
                }
            }

            if ( k1 != k2 && str2.length() > 0 ) {
                String s = str1.substring( k1 ).concat( str2.substring( 0, k2 + 1 ) );
                if ( entitiesSet.contains( s ) ) {
                    text = str1.substring( 0, k1 ) + "…";
                    return text;
                }
            }
            // With no listed entity at the cut, the output is the first size_out characters plus
            // the ellipsis.
            text = str1 + "…";
        }
        return text;
    }

    /**
     * Integer.valueOf throws NumberFormatException for non-numeric input. Only a strictly higher
     * version reloads the database and stores the new number, but the database is opened and
     * closed either way.
     */
    public static void checkDBVersion( Context context, String jsonVersion ) {
        AppPreferences prefs = new AppPreferences( context );
        int lastVersion =  prefs.getDBVersion();
        int newVersion  = Integer.valueOf( jsonVersion );

        DatabaseHelper dbHelper = new DatabaseHelper( context );
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        if ( lastVersion < newVersion ) {
            Log.d( "ForexPedia", "Utils.checkDBVersion | drop database" );
            dbHelper.reload( db );
            prefs.setDBVersion( Integer.valueOf( jsonVersion ) );
        }

        db.close();
        dbHelper.close();
    } // checkDBVersion

    public static String toSpan( String text, String colorText, String colorBackground ) {
        String out;
        // An empty background gives a span with only a color style; text and colors are inserted
        // without escaping.
        if ( !colorBackground.equals( "" ) ) {
            out = String.format(
                    "<span style=\"background-color: %s; color: %s;\">%s</span>", colorBackground, colorText, text );
        }
        else {
            out = String.format( "<span style=\"color: %s;\">%s</span>", colorText, text );
        }
        return out;
    }

    /**
     * Writes all three styles; font-size is written as a bare number without a unit.
     */
    public static String toSpan( String text, String colorText, String colorBackground, int fontSize ) {
        String out;
        out = String.format(
                "<span style=\"color: %s; font-size: %d; background-color: %s;\">%s</span>",
                colorText, fontSize, colorBackground, text );
        return out;
    }

    /**
     * The float result is truncated: 10 dips at density 1.33 gives 13.3, which becomes 13.
     */
    public static int dipsToPx( int dips, Context context ) {
        return ( int )TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP,
                dips, context.getResources().getDisplayMetrics() );
    }

}// AndroidUtils
