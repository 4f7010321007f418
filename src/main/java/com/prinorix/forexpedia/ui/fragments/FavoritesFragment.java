/*
 * Shows rows marked as favorite from the tutorials, articles and glossary tables in an expandable
 * list, one group per table, or an empty-state text when none are marked. loadFavorites maps a
 * one-letter model code to its table and turns each row with favorite=1 into an Element tagged
 * with that code. Tapping a child sends message 15 with that Element to MainActivity's handler.
 * The clear menu action asks for confirmation, then clearFavorites resets the flag in all three
 * tables and passes this fragment to MainActivity.refreshFragment.
 */
package com.prinorix.forexpedia.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.prinorix.forexpedia.R;
import com.prinorix.forexpedia.data.database.DatabaseHelper;
import com.prinorix.forexpedia.data.model.Element;
import com.prinorix.forexpedia.ui.MainActivity;
import com.prinorix.forexpedia.ui.adapters.FavoritesAdapter;
import com.prinorix.forexpedia.ui.base.BaseFragment;

import java.util.ArrayList;

public class FavoritesFragment extends BaseFragment {

    /**
     * Set in onAttach to the application context; the framework calls onAttach before
     * onCreateView, so loadFavorites has it.
     */
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d("Favorites2", "create");
        // 16: set the screen title
        MainActivity.messageHandler.sendMessage(MainActivity.messageHandler.obtainMessage(16, getString(R.string.favs)));
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_favorites, container, false);
        TextView empty = (TextView)view.findViewById(R.id.empty);
        ExpandableListView explist = (ExpandableListView)view.findViewById(R.id.expand_favs);
        // Each call opens and closes its own DatabaseHelper; the three lists are kept by the click
        // listener below.
        ArrayList<Element> tutorials = loadFavorites("T");
        ArrayList<Element> articles = loadFavorites("A");
        ArrayList<Element> glossary = loadFavorites("G");
        // The adapter and click listener are only installed when at least one list has an entry.
        if(glossary.size() == 0 && tutorials.size() == 0 && articles.size() == 0) {
            empty.setVisibility(View.VISIBLE);
        }
        else {
            empty.setVisibility(View.GONE);
            FavoritesAdapter adapter = new FavoritesAdapter(tutorials, articles, glossary, getActivity());
            explist.setAdapter(adapter);
            explist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    Element elem = new Element();
                    // Group positions are read as 0 tutorials, 1 articles, 2 glossary, the order
                    // the lists are passed to the FavoritesAdapter; any other position sends a
                    // blank Element.
                    switch (groupPosition) {
                        case 0:
                            elem = tutorials.get(childPosition);
                            break;
                        case 1:
                            elem = articles.get(childPosition);
                            break;
                        case 2:
                            elem = glossary.get(childPosition);
                            break;
                    }
                    // 15: open the selected element
                    Message msg = MainActivity.messageHandler.obtainMessage(15, 0, 0, elem);
                    MainActivity.messageHandler.sendMessage(msg);
                    // Returning false leaves the click unconsumed.
                    return false;
                }
            });
            // All three groups start expanded.
            explist.expandGroup(0);
            explist.expandGroup(1);
            explist.expandGroup(2);
        }
        return view;
    }

    /**
     * Called with "T", "A" or "G"; the code is stored in each Element and every Element is marked
     * favorite. Columns _id, head, text and date are read by name, so each table must have them.
     */
    private ArrayList<Element> loadFavorites(String model) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ArrayList<Element> elements = new ArrayList<>();
        String table = "";
        switch (model) {
            case "T": table = "tutorials";
                break;
            case "A":  table = "articles";
                break;
            case "G":  table = "glossary";
                break;
            default:
                break;
        }
        // The table name is inserted with String.format because SQL placeholders bind values, not
        // identifiers; table comes only from the switch above.
        String query = String.format("SELECT * FROM %s WHERE favorite=1", table);
        Cursor c = db.rawQuery(query, null);
        if(c.moveToFirst()) {
            do {
                String id = c.getString(c.getColumnIndex("_id"));
                String head = c.getString(c.getColumnIndex("head"));
                String full_text = c.getString(c.getColumnIndex("text"));
                String date = c.getString(c.getColumnIndex("date"));
                Element elem = new Element(id, head, full_text, date, true, model);
                elements.add(elem);
            } while(c.moveToNext());
        }
        c.close();
        dbHelper.close();
        return elements;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity().getApplicationContext();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_favs, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true and is set false for any item other than favs_clear.
        boolean handled = true;
        switch(item.getItemId()) {
            case R.id.favs_clear:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(true);
                // The later setCancelable(false) overrides the earlier true, so the dialog closes
                // only through its two buttons.
                builder.setMessage(getString(R.string.sure))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                clearFavorites();
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Sets favorite to 0 on every row of the three tables, with no WHERE clause, then closes the
     * database and the helper.
     */
    private void clearFavorites() {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String q1 = "UPDATE tutorials SET favorite=0";
        String q2 = "UPDATE articles SET favorite=0";
        String q3 = "UPDATE glossary SET favorite=0";
        db.execSQL(q1);
        db.execSQL(q2);
        db.execSQL(q3);
        db.close();
        dbHelper.close();
        ((MainActivity)getActivity()).refreshFragment(this);
    }
}
