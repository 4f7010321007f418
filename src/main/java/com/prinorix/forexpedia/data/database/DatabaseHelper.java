/*
 * Manages the app's SQLite database "Insta" at schema version 2, with four tables: tutorials,
 * glossary, articles and comments. onCreate builds the tables, while onUpgrade and reload drop and
 * rebuild them, so both discard all rows. createDataBase overwrites a newly created file with a
 * prebuilt copy from the assets, and only does so when no database file exists yet. The favorite
 * toggle and the count queries each open the database, run their statement and close it again.
 * They are synchronized on the helper, so two of them never run at the same time through one
 * instance.
 */
package com.prinorix.forexpedia.data.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.prinorix.forexpedia.data.prefs.AppPreferences;

import timber.log.Timber;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper {
    private final AppPreferences appPreferences;

    private String TAG = "ForexPedia";
    private Context context;

    public DatabaseHelper(Context context) {
        // Raising this version number makes SQLiteOpenHelper call onUpgrade on the next open,
        // which wipes every table.
        super(context, "Insta", null, 2);
        this.context = context;
        appPreferences = new AppPreferences(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "--- onCreate database ---");

        // In each content table, id is the local autoincrement key and _id is the separate key
        // that switchFavorite matches on. Topic is stored as text ("1" to "7"), and favorite and
        // read are integer flags.
        db.execSQL("create table tutorials ("
                + "id INTEGER primary key autoincrement,"
                + "_id INTEGER,"
                + "head TEXT,"
                + "text TEXT,"
                + "date TEXT,"
                + "lang TEXT,"
                + "favorite INTEGER,"
                + "t_id INTEGER,"
                + "read INTEGER,"
                + "topic TEXT"
                + ");");

        db.execSQL("create table glossary ("
                + "id INTEGER primary key autoincrement,"
                + "_id INTEGER,"
                + "head TEXT,"
                + "text TEXT,"
                + "first_letter TEXT,"
                + "date TEXT,"
                + "lang TEXT,"
                + "t_id INTEGER,"
                + "favorite INTEGER,"
                + "head_lowercase TEXT"
                + ");");

        db.execSQL("create table articles ("
                + "id INTEGER primary key autoincrement,"
                + "_id INTEGER,"
                + "head TEXT,"
                + "text TEXT,"
                + "date TEXT,"
                + "lang TEXT,"
                + "favorite INTEGER,"
                + "t_id INTEGER,"
                + "read INTEGER,"
                + "topic TEXT"
                + ");");

        db.execSQL("create table comments ("
                + "id INTEGER primary key autoincrement,"
                + "id_type INTEGER,"
                + "name TEXT,"
                + "comment TEXT,"
                + "date TEXT,"
                + "lang TEXT,"
                + "type TEXT"
                + ");");

        Log.d(TAG, "--- Created ---");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Upgrades ignore oldVersion and newVersion: every table is dropped and recreated empty,
        // so stored favorites and comments are lost.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS tutorials");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS glossary");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS articles");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS comments");
        onCreate(sqLiteDatabase);
    }

    public void reload(SQLiteDatabase db) {
        // The caller passes an open writable database and keeps it. The drops and the recreate
        // commit together only because setTransactionSuccessful runs before endTransaction.
        db.beginTransaction();
        db.execSQL("DROP TABLE IF EXISTS tutorials");
        db.execSQL("DROP TABLE IF EXISTS glossary");
        db.execSQL("DROP TABLE IF EXISTS articles");
        db.execSQL("DROP TABLE IF EXISTS comments");
        Log.d(TAG, "--- Drop table ---");
        onCreate(db);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Only copies the asset when no database file exists yet; a failed copy removes the file and
     * is thrown on.
     */
    public void createDataBase() throws IOException {
        Timber.e("createDataBase() %1$s", databaseExists(context, "Insta"));
        if (!databaseExists(context, "Insta")) {
            Log.d("DBHelper", " db create");
            // Opening first creates the database directory and an empty file through onCreate, so
            // copyDatabase's FileOutputStream has a path to write to.
            this.getReadableDatabase();
            try {
                copyDatabase();
            } catch (IOException e) {
                // no partly copied database is left to be opened on the next start
                this.close();
                context.deleteDatabase("Insta");
                throw e;
            }
        } else {
            Log.d("DBHelper", " db exists");
        }
    }

    private static boolean databaseExists(Context context, String dbName) {
        return context.getDatabasePath(dbName).exists();
    }

    // copies the prebuilt database from the assets into the database path
    private void copyDatabase() throws IOException {

        Log.d("DBHelper", " " + context.getAssets().toString());

        // The asset is streamed in 1024-byte chunks and overwrites the file that
        // getReadableDatabase just created.
        InputStream input = context.getAssets().open("Insta");
        String output = context.getDatabasePath("Insta").toString();

        Log.d("DBHelper", " output " + output);

        OutputStream myOutput = new FileOutputStream(output);

        byte[] buffer = new byte[1024];
        int length;
        while ((length = input.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        // Closing the helper drops the connection opened on the empty file, so the next
        // getReadableDatabase or getWritableDatabase opens the copied content.
        this.close();

        myOutput.flush();
        myOutput.close();
        input.close();
    }

    /**
     * Maps the one-letter codes "T", "G" and "A" to their tables and flips favorite on the rows
     * with the given _id. It closes the database afterwards and returns true whether or not a row
     * matched.
     */
    public synchronized boolean switchFavorite(String table, String id) {
        String tab = "";
        switch (table) {
            case "T":
                tab = "tutorials";
                break;
            case "G":
                tab = "glossary";
                break;
            case "A":
                tab = "articles";
                break;
        }

        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();

        // The CASE turns 1 into 0 and anything else, including 0 or NULL, into 1. For example, a
        // row with favorite 0 becomes 1, and a second call sets it back to 0.
        String query = String.format("UPDATE %s SET favorite = CASE favorite WHEN 1 THEN 0 ELSE 1 END WHERE _id=?", tab);

        Log.d(TAG, query);
        db.execSQL(query, new Object[]{id});
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();

        return true;
    }

    /**
     * Counts rows in the current app language for each topic "1" to "7". Slot i-1 holds topic i,
     * so three rows with topic "4" give counts[3] = 3.
     */
    public synchronized int[] getTopicCounts(String table) {
        int[] counts = new int[7];

        String language = appPreferences.getLanguage();
        String query = "SELECT COUNT(*) FROM " + table + " WHERE lang = ? AND topic = ?";
        SQLiteDatabase database = this.getReadableDatabase();
        for (int i = 1; i < 8; i++) {
            Cursor cursor = database.rawQuery(query, new String[]{language, String.valueOf(i)});
            cursor.moveToNext();
            // The result column is named after the expression text, which is why it is looked up
            // as "COUNT(*)".
            counts[i - 1] = cursor.getInt(cursor.getColumnIndex("COUNT(*)"));
            cursor.close();
        }
        database.close();

        return counts;
    }

    /**
     * A topic of "0" counts every row in the language; any other value restricts the count to that
     * topic string.
     */
    public synchronized long getRowsCount(String table, String language, String topic) {
        long count;
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor;

        if (topic.equals("0"))
            cursor = database.rawQuery("SELECT COUNT(*) FROM " + table + " WHERE lang = ?", new String[]{language});
        else
            cursor = database.rawQuery("SELECT COUNT(*) FROM " + table + " WHERE lang = ? AND topic = ?", new String[]{language, topic});

        cursor.moveToNext();
        count = cursor.getInt(cursor.getColumnIndex("COUNT(*)"));

        cursor.close();
        database.close();

        return count;
    }
}
