/*
 * Shows the stored comments for one topic in a list and offers a menu action to add a comment.
 * onCreateView reads the header, topic id and content type from the fragment arguments, then
 * loadComments queries the comments table for rows whose id_type equals the topic id and fills a
 * CommentAdapter. The add action builds a page path from the content type, topic id and language.
 * It stores that path, the type and the id in MainActivity.fragmentArgs and sends message 13 to
 * MainActivity's handler; with no network it shows an error toast instead.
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.prinorix.forexpedia.R;
import com.prinorix.forexpedia.data.database.DatabaseHelper;
import com.prinorix.forexpedia.data.model.Record;
import com.prinorix.forexpedia.data.prefs.AppPreferences;
import com.prinorix.forexpedia.ui.MainActivity;
import com.prinorix.forexpedia.ui.adapters.CommentAdapter;
import com.prinorix.forexpedia.ui.base.BaseFragment;
import com.prinorix.forexpedia.utils.AndroidUtils;

import java.util.ArrayList;

public class CommentsFragment extends BaseFragment {

    RecyclerView commentsList;
    CommentAdapter commentsAdapter;
    /**
     * Filled from the "t_id" argument in onCreateView; used both as the bound query value and in
     * the add-comment path.
     */
    String topicId = "";
    /**
     * Filled from the "type" argument; it appears twice in the add-comment path.
     */
    String contentType = "";
    private final String DEFAULT_TYPE = "comments";
    /**
     * Read once from AppPreferences in onCreateView; passed into every Record and compared with
     * "en" when building the path.
     */
    private String language;
    private Context context;

    public CommentsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_read_comments, container, false);
        setHasOptionsMenu(true);
        // 16: set the screen title
        MainActivity.messageHandler.sendMessage(
                MainActivity.messageHandler.obtainMessage(16, getString(R.string.comments)));
        MainActivity.messageHandler.sendEmptyMessage(17);
        // context and commentsList must be assigned before loadComments runs, since it opens the
        // database with context and sets the adapter on commentsList.
        context = getActivity();
        AppPreferences preferences = new AppPreferences(getActivity());
        language = preferences.getLanguage();
        commentsList = (RecyclerView)view.findViewById(R.id.comments_list);
        TextView header = (TextView) view.findViewById(R.id.com_header);
        // The arguments must carry "header", "t_id" and "type"; getArguments() returns null if
        // none were set, and these calls would then throw.
        header.setText(getArguments().getString("header"));
        topicId = getArguments().getString("t_id");
        contentType = getArguments().getString("type");
        loadComments();
        LinearLayoutManager llm = new LinearLayoutManager(context);
        DefaultItemAnimator dia = new DefaultItemAnimator();
        // loadComments already set this adapter; setting the same instance again leaves the list
        // unchanged.
        commentsList.setAdapter(commentsAdapter);
        commentsList.setLayoutManager(llm);
        commentsList.setItemAnimator(dia);
        return view;
    }



    /**
     * Reads every matching row in date order into Records built with the current language, closes
     * the cursor and helper, then replaces commentsAdapter and attaches it. With no matching rows
     * the adapter gets an empty list.
     */
    private void loadComments() {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ArrayList<Record> records = new ArrayList<>();
        String query = "SELECT * FROM comments WHERE id_type=? ORDER BY date";
        Log.d("ReadCommentsFragment", " query " + query);
        // the id is bound as text, a missing one as "null"
        Cursor c = db.rawQuery(query, new String[] {String.valueOf(topicId)});
        if(c.moveToFirst()) {
            do {
                String date = c.getString(c.getColumnIndex("date"));
                String comment = c.getString(c.getColumnIndex("comment"));
                String name = c.getString(c.getColumnIndex("name"));
                Log.d("ReadCommentsFragment", " name " + name);
                Record r = new Record(name, comment, date, language);
                records.add(r);
            } while(c.moveToNext());
        }
        c.close();
        dbHelper.close();
        commentsAdapter = new CommentAdapter(records);
        commentsList.setAdapter(commentsAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch(item.getItemId()) {
            case R.id.com_action_add_comment:
                handled = true;
                if(AndroidUtils.isNetworkConnected(getActivity())) {
                    // For type "articles" and id "42" the path part is articles_one&articles=42; a
                    // language other than "en", such as "de", is inserted as its own segment ahead
                    // of it, giving de/articles_one&articles=42.
                    String link = String.format("http://www.reference-site.example/%s_one&%s=%s", contentType, contentType, topicId);
                    if (!language.equals("en")) {
                        link = String.format("http://www.reference-site.example/%s/%s_one&%s=%s", language, contentType, contentType, topicId);
                    }
                    Log.d("ReadCommentsFragment", " link " + link);
                    // The arguments travel through this static field, so they must be set before
                    // message 13 is sent for the handler to read them.
                    MainActivity.fragmentArgs = new Bundle();
                    MainActivity.fragmentArgs.putString("type", contentType);
                    MainActivity.fragmentArgs.putString("link", link);
                    MainActivity.fragmentArgs.putString("t_id", String.valueOf(topicId));
                    // 13: open the add-comment screen with fragmentArgs
                    MainActivity.messageHandler.sendEmptyMessage(13);
                }
                else {
                    Toast.makeText(getActivity(), getString(R.string.connect_err), Toast.LENGTH_SHORT).show();
                }
                break;
        }
        // Returns false for any other item so that the activity or other fragments can handle it.
        return handled;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only called because onCreateView calls setHasOptionsMenu(true).
        inflater.inflate(R.menu.menu_comments, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
}
