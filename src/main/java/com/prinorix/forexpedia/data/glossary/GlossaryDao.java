/*
 * Reads glossary entries from the SQLite database, limited to the language currently stored in
 * AppPreferences. Entries come either as a page in head order or as every entry whose lowercase
 * head contains the given keywords. The public methods wrap the synchronized query methods in rx
 * Single.fromCallable, so a query runs only when subscribed, on the subscriber's scheduler. Each
 * query opens a readable database from the shared helper, turns every row into an Element tagged
 * "G", and closes the helper before returning.
 */
package com.prinorix.forexpedia.data.glossary;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import com.prinorix.forexpedia.data.database.DatabaseHelper;
import com.prinorix.forexpedia.data.model.Element;
import com.prinorix.forexpedia.data.prefs.AppPreferences;

import rx.Single;
import timber.log.Timber;

public class GlossaryDao {

    private final DatabaseHelper dbHelper;
    private final AppPreferences settings;

    public GlossaryDao(Context context, AppPreferences appPreferences) {
        dbHelper = new DatabaseHelper(context);
        settings = appPreferences;
    }

    /**
     * The values feed SQLite's LIMIT offset,count, so from 20 and size 10 gives the 21st to 30th
     * entries in head order.
     */
    public Single<List<Element>> loadGlossary(final int from, final int size) {
        return Single.fromCallable(new Callable<List<Element>>() {
            @Override
            public List<Element> call() throws Exception {
                return queryGlossaryRange(from, size);
            }
        });
    }

    // One query at a time: each closes the shared helper, which would close the database under
    // a query still reading it (typing quickly in the search starts several).
    final synchronized List<Element> queryGlossaryRange(final int from, final int size) throws Exception {
        // The database is reopened on every call because the previous query closed the helper.
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        List<Element> array = new ArrayList<>();

        String query = String.format("SELECT * FROM \"%s\" WHERE %s ORDER BY %s ASC LIMIT %s,%s",
                "glossary", String.format("lang='%s'", settings.getLanguage()), "head", from, size);

        Timber.e("search glossary query: %1$s", query);
        Cursor cursor = database.rawQuery(query, null);

        // With no matching rows, moveToFirst is false and the empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                String pageId = cursor.getString(cursor.getColumnIndex("_id"));
                String date = cursor.getString(cursor.getColumnIndex("date"));
                String text = cursor.getString(cursor.getColumnIndex("text"));
                String title = cursor.getString(cursor.getColumnIndex("head"));
                // List items become a dash prefix and a line break, so "<li>a</li>" turns into
                // "&mdash; a<br>".
                text = text.replaceAll("<li>", "&mdash; ").replaceAll("</li>", "<br>");
                // Favorite stays false if reading that column throws, for example when the column
                // is absent, so the row is still listed.
                boolean isFav = false;
                try {
                    isFav = cursor.getInt(cursor.getColumnIndex("favorite")) == 1;
                } catch (Exception e) {

                }
                // Every row becomes one Element, with the fixed last argument "G".
                array.add(new Element(pageId, title, text, date, isFav, "G"));
            } while (cursor.moveToNext());
        }
        dbHelper.close();
        cursor.close();
        return array;
    }

    /**
     * There is no LIMIT here, so all matches come back. An empty query gives the pattern '%%',
     * which matches every entry in the current language.
     */
    public Single<List<Element>> searchGlossary(final String query) {
        return Single.fromCallable(new Callable<List<Element>>() {
            @Override
            public List<Element> call() throws Exception {
                return queryGlossaryMatching(query);
            }
        });
    }

    // One query at a time, as in queryGlossaryRange.
    final synchronized List<Element> queryGlossaryMatching(String keywords) throws Exception {
        // Keywords are lowercased and compared against head_lowercase, so matching ignores case.
        // For example, "A_b" becomes "a/_b", and the pattern '%a/_b%' matches heads containing the
        // literal text "a_b".
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        List<Element> array = new ArrayList<>();

        // '/', '%' and '_' are escaped with '/' and quotes are stripped before building the LIKE pattern
        String query = String.format(
                "SELECT * FROM \"%s\" WHERE %s AND %s LIKE '%s%s%s' ESCAPE'/' ORDER BY %s ASC",
                "glossary",
                String.format("lang='%s'", settings.getLanguage()), "head_lowercase",
                "%", keywords.replaceAll("/", "//").replaceAll("%", "/%").replaceAll("_", "/_")
                        .replaceAll("'", "").toLowerCase(),
                "%", "head");

        Timber.e("search glossary query: %1$s", query);

        Cursor cursor = database.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                String pageId = cursor.getString(cursor.getColumnIndex("_id"));
                String date = cursor.getString(cursor.getColumnIndex("date"));
                String text = cursor.getString(cursor.getColumnIndex("text"));
                String title = cursor.getString(cursor.getColumnIndex("head"));
                text = text.replaceAll("<li>", "&mdash; ").replaceAll("</li>", "<br>");
                boolean isFav = false;
                try {
                    isFav = cursor.getInt(cursor.getColumnIndex("favorite")) == 1;
                } catch (Exception e) {

                }
                array.add(new Element(pageId, title, text, date, isFav, "G"));
            } while (cursor.moveToNext());
        }
        dbHelper.close();
        cursor.close();
        return array;
    }
}
