/*
 * Downloads content records for one table and language as JSON and stores them in the local SQLite
 * database, reporting progress through RxJava Observables. updateDataAll chains the three tables.
 * Each table's Observable runs fetchRecords on subscription. fetchRecords builds the URL from the
 * timestamp kept in AppPreferences, parses each record, starts image downloads for img tags in its
 * text, and inserts or updates the row. After every record is stored, it saves a new timestamp,
 * and the next URL carries that value.
 */
package com.prinorix.forexpedia.data;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import rx.Observable;
import rx.Subscriber;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.prinorix.forexpedia.data.database.DatabaseHelper;
import com.prinorix.forexpedia.data.network.ImageDownloadTask;
import com.prinorix.forexpedia.data.prefs.AppPreferences;
import com.prinorix.forexpedia.ui.MainActivity;

import java.io.IOException;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DataRepository {

    private static final String TAG = DataRepository.class.getSimpleName();

    private final Context context;

    private final AppPreferences prefs;

    public DataRepository( Context context ) {
        this.context = context;
        prefs = new AppPreferences( context );
    }

    /**
     * concat subscribes to each table only after the previous one completes, so tutorials,
     * articles and glossary load in that order; an error in one ends the chain.
     */
    public Observable<Integer> updateDataAll( final String lang ) {
        return Observable.concat(
                updateData( "tutorials", lang ),
                updateData( "articles", lang ),
                updateData( "glossary", lang ) );
    }

    /**
     * Each subscription calls fetchRecords again on the subscribing thread; the network call and
     * database writes inside it block that thread.
     */
    public Observable<Integer> updateData( final String table, final String lang ) {
        return Observable.create(
                emitter -> fetchRecords( lang, table, emitter ) );
    }

    /**
     * Emits a percentage before each record, -1 for an empty body, then completes; IOException or
     * JSONException end it with onError. With 4 records it emits 0, 25, 50 and 75, never 100.
     */
    final void fetchRecords( final String lang, final String table, Subscriber<? super Integer> emitter ) {

        // The last segment is the stored timestamp for this table and language, so each pair keeps
        // its own update point.
        String url = "http://content.example/ru/json/info/"
                + lang + "/" + table + "/" + lastUpdateTime( table, lang );
        Log.e( TAG, "url=" + url );
        String responseStr = "";

        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url( url )
                .build();

        try {
            // execute() is synchronous and reads the whole body into one string.
            responseStr = client.newCall( request ).execute().body().string();
        }
        catch ( IOException e ) {
            e.printStackTrace();
            emitter.onError( e );
            return;
        }

        Pattern p;
        // Group 2 captures the src value of self-closing img tags written as <img ... src="..."
        // .../>.
        String pattern = "<img(.[^>]+)src=\"(.[^\"]+)\"(.[^>]+)/>";
        p = Pattern.compile( pattern );
        // An empty body means nothing new: -1 is emitted and the stream completes without opening
        // the database or changing the timestamp.
        if ( responseStr.equals( "" ) ){
            Log.d( TAG, "No new records" );
            emitter.onNext( -1 );
            emitter.onCompleted();
            return;
        }

        final DatabaseHelper dbHelper = new DatabaseHelper( context );
        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            // A "none" body only stamps the update time and completes, with no progress values;
            // the finally block still closes the database.
            if ( responseStr.equals( "none" ) ) {
                prefs.setTimeLastUpdate( table, lang );
                emitter.onCompleted();
                return;
            }

            JSONObject jobject = new JSONObject( responseStr );
            // count is the divisor for progress; with zero keys the loop body never runs, so there
            // is no division.
            int count = jobject.length();
            Log.d( TAG, "PARSING..." );
            Log.e( TAG, "count=" + jobject.length() );
            int n=0;

            for ( Iterator<String> iterator = jobject.keys(); iterator.hasNext(); ) {
                emitter.onNext( n * 100 / count );
                n++;
                String key = iterator.next();

                JSONObject record = jobject.getJSONObject( key );

                String id = key;
                String head = record.getString( "head" );
                String text = record.getString( "text" );
                String topic = "";
                String t_id = record.getString( "translate_id" );

                head = head.replaceAll( "\\\\u", "&#x" );
                text = text.replaceAll( "<p>&nbsp;</p>", "" );
                text = text.replaceAll( "\\\\u", "&#x" );

                // Only non-glossary records carry a topic; in the glossary, link tags are stripped
                // and their inner text is kept.
                if ( !table.equals( "glossary" ) ) {
                    topic = record.getString( "topic" );
                }
                else {
                    text = text.replaceAll( "<a href(.[^>]+)>", "" );
                    text = text.replaceAll( "</a>", "" );
                }

                Matcher m = p.matcher( text );

                String imageURI = "";
                String path;
                while ( m.find() ) {
                    imageURI = m.group( 2 );
                    // The path keeps the leading slash, so a src ending in /img/a.png gives
                    // "/a.png".
                    path = imageURI.substring( imageURI.lastIndexOf( '/' ) );
                    // start AsyncTask to download image
                    new ImageDownloadTask( imageURI, path ).execute();
                }
                MainActivity.startCount++;

                final String date = record.getString( "date" );

                // The table name is inserted by formatting, while the values are bound as
                // parameters.
                String sqlRequest = String.format( "SELECT * FROM %s WHERE _id=?", table );
                // New rows start with favorite and read set to 0.
                String queryIns = String.format(
                        "INSERT INTO %s (_id, head, text, date, lang, favorite, topic, t_id, read) " +
                                "VALUES (?,?,?, ?,?,'0', ?, ?, 0)",
                        table );
                Object[] argsIns = { id, head, text, date, lang, topic, t_id };
                String queryUpd = String.format(
                        "UPDATE '%s' SET head=?, text=?, date=? WHERE _id=?",
                        table );
                Object[] argsUpd = { head, text, date, id };

                // if table is glossary then change queries
                if ( table.equals( "glossary" ) ) {
                    queryIns = String.format(
                            "INSERT INTO %s (_id, head, text, date, first_letter, lang, favorite, t_id, head_lowercase) " +
                                    "VALUES (?,?,?, ?,UPPER(substr(?,1,1)),?, 0, ?, ?)",
                            table );
                    argsIns = new Object[] { id, head, text, date, head, lang, t_id, head.toLowerCase() };

                    queryUpd = String.format(
                            "UPDATE '%s' SET head=?, text=?, date=?, first_letter=UPPER(substr(?,1,1)), head_lowercase=? " +
                                    "WHERE _id=?",
                            table );
                    argsUpd = new Object[] { head, text, date, head, head.toLowerCase(), id };
                }

                // Each record gets its own transaction; the lookup by _id decides between an
                // update and an insert.
                db.beginTransaction();
                Cursor cursor = db.rawQuery( sqlRequest, new String[] { id } );

                if ( cursor.getCount() > 0 ) {
                    try {
                        // A failed update is logged and the loop moves on to the next record.
                        db.execSQL( queryUpd, argsUpd );
                    }
                    catch ( SQLException e ) {
                        e.printStackTrace();
                    }
                }
                else {
                    db.execSQL( queryIns, argsIns );
                }
                cursor.close();
                db.setTransactionSuccessful();
                db.endTransaction();
            }//for
            // stamped only once every record is stored, so a failed update is fetched again
            prefs.setTimeLastUpdate( table, lang );
            Log.d( TAG, table + " SUCCESS" );
        }
        catch ( JSONException e ) {
            e.printStackTrace();
            emitter.onError( e );
            return;
        }
        finally {
            // Runs on every exit after the database opens, including the "none" return and JSON
            // errors.
            db.close();
            dbHelper.close();
        }
        // Reached only when parsing finished without a JSONException.
        emitter.onCompleted();
    }

    // get last update timestamp
    private long lastUpdateTime( String table, String lang ) {
        return prefs.getTimeLastUpdate( table, lang );
    }
}
