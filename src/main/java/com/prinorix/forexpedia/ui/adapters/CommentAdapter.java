/*
 * Shows comment records in a RecyclerView. onCreateViewHolder inflates the comment row layout, and
 * the holder looks up its three text views once. onBindViewHolder then copies the name, the
 * comment text and a formatted date from the record at each position into those views.
 */
package com.prinorix.forexpedia.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinorix.forexpedia.R;
import com.prinorix.forexpedia.utils.TimeFormatter;
import com.prinorix.forexpedia.data.model.Record;

import java.util.ArrayList;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {

    /**
     * Kept by reference as passed in. getItemCount reads its current size, so changes to the list
     * need a notify call on this adapter before the list redraws.
     */
    private ArrayList<Record> comments;

    public CommentAdapter(ArrayList<Record> comments){
        this.comments = comments;
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.comment,viewGroup,false);
        return new CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CommentViewHolder commentViewHolder, int i) {
        Record record = comments.get(i);
        commentViewHolder.authorView.setText(record.name);
        commentViewHolder.bodyView.setText(record.comment);
        // The record's date is turned into display text by TimeFormatter.timestampToDate.
        commentViewHolder.dateView.setText(TimeFormatter.timestampToDate(record.date));
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    class CommentViewHolder extends RecyclerView.ViewHolder {
        private TextView authorView;
        private TextView bodyView;
        private TextView dateView;

        public CommentViewHolder(View itemView) {
            super(itemView);
            authorView = (TextView) itemView.findViewById(R.id.com_name);
            bodyView = (TextView) itemView.findViewById(R.id.com_text);
            dateView = (TextView) itemView.findViewById(R.id.com_date);
        }
    }
}
