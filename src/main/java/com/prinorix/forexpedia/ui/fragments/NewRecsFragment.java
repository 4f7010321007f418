/*
 * Lists entries added after a given time in a given language, drawn from the tutorials, articles
 * and glossary tables together. onCreateView reads "timestamp" and "lang" from its arguments, runs
 * one UNION query that tags each row with its table's letter, and builds an Element per row for a
 * NewItemsAdapter. The letter T, A or G is stored in each Element as its model code, as
 * FavoritesFragment does.
 */
package com.prinorix.forexpedia.ui.fragments;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prinorix.forexpedia.R;
import com.prinorix.forexpedia.data.database.DatabaseHelper;
import com.prinorix.forexpedia.data.model.Element;
import com.prinorix.forexpedia.ui.MainActivity;
import com.prinorix.forexpedia.ui.adapters.NewItemsAdapter;
import com.prinorix.forexpedia.ui.base.BaseFragment;

import java.util.ArrayList;

public class NewRecsFragment extends BaseFragment {

    /**
     * Holds the Elements handed to the adapter; rebuilt on each onCreateView.
     */
    ArrayList<Element> items;
    Context context;

    public NewRecsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d("NewRecsFragment", "create");
        View view = inflater.inflate(R.layout.fragment_new_recs, container, false);
        // 16: set the screen title
        MainActivity.messageHandler.sendMessage(MainActivity.messageHandler.obtainMessage(16, getString(R.string.new_items_title)));
        RecyclerView newItemsList = (RecyclerView)view.findViewById(R.id.new_items);
        String timestamp = getArguments().getString("timestamp");
        String lang = getArguments().getString("lang");
        context = getActivity();
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        items = new ArrayList<>();
        LinearLayoutManager llm = new LinearLayoutManager(context);
        DefaultItemAnimator dia = new DefaultItemAnimator();
        // The alias cat from the first SELECT names the fourth column of the whole result, and
        // ORDER BY date sorts all three parts together. UNION drops identical rows; since cat
        // differs per table, only identical rows from the same table can merge.
        String query = "SELECT _id, head, date, 'T' AS cat FROM tutorials WHERE date>? AND lang=? " +
                " UNION SELECT _id, head, date, 'A' FROM articles WHERE date>? AND lang=? " +
                        "UNION SELECT _id, head, date, 'G' FROM glossary WHERE date>? AND lang=? " +
                "ORDER BY date";
        // values are bound as text, a missing one as "null"
        String[] queryArgs = new String[] {
                String.valueOf(timestamp), String.valueOf(lang),
                String.valueOf(timestamp), String.valueOf(lang),
                String.valueOf(timestamp), String.valueOf(lang)};
        Log.d("NewRecsFragment", " que " + query);
        // The six values follow the placeholders in order: timestamp, then language, for each of
        // the three tables.
        Cursor c = db.rawQuery(query, queryArgs);
        if(c.moveToFirst()) {
            do {
                String head = c.getString(c.getColumnIndex("head"));
                String id = c.getString(c.getColumnIndex("_id"));
                String cat = c.getString(c.getColumnIndex("cat"));
                String date = c.getString(c.getColumnIndex("date"));
                // Text is left empty and favorite is set to false, because the query selects
                // neither column.
                Element elem = new Element(id, head, "", date, false, cat);
                items.add(elem);
            } while(c.moveToNext());
        }
        c.close();
        // The cursor is closed before the helper; the rows are already copied into items.
        dbHelper.close();
        Log.d("NewRecsFragment", " elements size " + items.size());
        NewItemsAdapter adapter = new NewItemsAdapter(items, context);
        newItemsList.setAdapter(adapter);
        newItemsList.setLayoutManager(llm);
        newItemsList.setItemAnimator(dia);
        return view;
    }

}
