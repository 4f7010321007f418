package com.prinorix.forexpedia.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.prinorix.forexpedia.R;
import com.prinorix.forexpedia.data.database.DatabaseHelper;
import com.prinorix.forexpedia.data.prefs.AppPreferences;
import com.prinorix.forexpedia.ui.MainActivity;
import com.prinorix.forexpedia.ui.base.BaseFragment;

/**
 * Topics of tutorials ("type" 1) or articles ("type" 2) with their counts in the current
 * language; the first entry, topic "0", stands for all of them. A tap opens the topic's list
 * through message 11 (tutorials) or 12 (articles).
 */
public class ListFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any "type" other than 1 is treated as articles.
        final boolean tutorials = getArguments().getInt("type") == 1;
        String table = tutorials ? "tutorials" : "articles";
        // 16: set the screen title
        MainActivity.messageHandler.sendMessage(
                MainActivity.messageHandler.obtainMessage(16, getString(tutorials ? R.string.tuts : R.string.arts)));
        View view = inflater.inflate(R.layout.fragment_list, container, false);

        DatabaseHelper helper = new DatabaseHelper(getActivity());
        String language = new AppPreferences(getActivity()).getLanguage();
        String[] names = getResources().getStringArray(R.array.topics);
        int[] counts = helper.getTopicCounts(table);
        // There is one slot more than there are names, because position 0 holds the all-topics
        // entry. For example, 7 topic names give 8 entries.
        String[] entries = new String[names.length + 1];
        // The all-topics count is taken for the current language. counts[i] belongs to topic i +
        // 1, so getTopicCounts must return at least as many entries as R.array.topics has.
        entries[0] = getString(R.string.topic_entry, getString(R.string.all_topics), helper.getRowsCount(table, language, "0"));
        for (int i = 0; i < names.length; i++) {
            entries[i + 1] = getString(R.string.topic_entry, names[i], counts[i]);
        }

        ListView topicList = (ListView) view.findViewById(R.id.topic_list);
        // The adapter keeps the entries' order, so a tapped position matches the topic numbers
        // used below.
        topicList.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, entries));
        // The entry's position is its topic: 0 for all topics, then 1 to 7.
        topicList.setOnItemClickListener((AdapterView<?> parent, View item, int position, long id) ->
                MainActivity.messageHandler.sendMessage(
                        MainActivity.messageHandler.obtainMessage(tutorials ? 11 : 12, String.valueOf(position))));
        return view;
    }
}
