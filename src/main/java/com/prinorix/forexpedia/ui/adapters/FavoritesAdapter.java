/*
 * Feeds an expandable list of favorites split into three fixed groups: position 0 is the tutorials
 * list, 1 the articles and 2 the glossary. Every callback maps the group position to one of these
 * lists with the same switch, so that order must stay the same across counting, lookup and view
 * building. Group headers show the group's name, colour and item count and are built fresh on each
 * call. Child rows reuse convertView through a tagged ChildViewHolder and show only the element
 * head.
 */
package com.prinorix.forexpedia.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinorix.forexpedia.R;
import com.prinorix.forexpedia.data.model.Element;

import java.util.ArrayList;

public class FavoritesAdapter extends BaseExpandableListAdapter {

    Context context;
    /**
     * The three lists are held by reference and their sizes are read on each call, so the adapter
     * reflects whatever they contain when the list next asks.
     */
    private ArrayList<Element> tutorials, articles, glossary;
    private final LayoutInflater inflater;

    public FavoritesAdapter(ArrayList<Element> tutorials, ArrayList<Element> articles, ArrayList<Element> glossary, Context context){
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.tutorials = tutorials;
        this.articles = articles;
        this.glossary = glossary;
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        // The group count stays at three even when a list is empty; empty groups are reduced to a
        // blank view in getGroupView instead.
        return 3;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A position outside 0 to 2 falls through the switch and reports zero children.
        int count = 0;
        switch(groupPosition){
            case 0:{
                count = tutorials.size();
                break;
            }
            case 1:{
                count = articles.size();
                break;
            }
            case 2:{
                count = glossary.size();
                break;
            }
        }
        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the whole ArrayList for the group, or null for a position outside 0 to 2.
        ArrayList<Element> group = null;
        switch(groupPosition){
            case 0:{
                group = tutorials;
                break;
            }
            case 1:{
                group = articles;
                break;
            }
            case 2:{
                group = glossary;
                break;
            }
        }
        return group;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // A child position past the end of its list makes ArrayList.get throw
        // IndexOutOfBoundsException; an unknown group gives null.
        Element element = null;
        switch(groupPosition){
            case 0:{
                element = tutorials.get(childPosition);
                break;
            }
            case 1:{
                element = articles.get(childPosition);
                break;
            }
            case 2:{
                element = glossary.get(childPosition);
                break;
            }
        }
        return element;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are only the position inside the group, so the first tutorial and the first
        // article both get id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        int groupSize = 0;
        switch(groupPosition){
            case 0:{
                groupSize = tutorials.size();
                break;
            }
            case 1:{
                groupSize = articles.size();
                break;
            }
            case 2:{
                groupSize = glossary.size();
                break;
            }
        }

        View view;
        // An empty group returns a bare FrameLayout, so it shows no header and no zero count.
        if(groupSize == 0){
            view = new FrameLayout(context);
        }else {
            // convertView is not reused for group headers; a new header is inflated on each call,
            // so a FrameLayout made for an empty group is never handed back as a header.
            view = inflater.inflate(R.layout.favorites_group, null);
            TextView headerView = (TextView) view.findViewById(R.id.fav_group_header);
            TextView sizeView = (TextView) view.findViewById(R.id.fav_group_size);
            ImageView chevronView = (ImageView) view.findViewById(R.id.fav_group_chevron);
            LinearLayout frameLayout = (LinearLayout) view.findViewById(R.id.fav_group_frame);

            // Only the collapsed state sets the chevron; an expanded group keeps whatever image
            // the favorites_group layout declares.
            if(!isExpanded){
                chevronView.setImageResource(R.drawable.ic_chevron_down_dark);
            }

            String groupName = "";
            int groupColor = 0;
            // Each group gets its own label string and background colour: tutorials use col8,
            // articles col2 and glossary col3.
            switch(groupPosition){
                case 0:{
                    groupName = context.getString(R.string.tutsCAPS);
                    groupColor = context.getResources().getColor(R.color.col8);
                    break;
                }
                case 1:{
                    groupName = context.getString(R.string.artsCAPS);
                    groupColor = context.getResources().getColor(R.color.col2);
                    break;
                }
                case 2:{
                    groupName = context.getString(R.string.termsCAPS);
                    groupColor = context.getResources().getColor(R.color.col3);
                    break;
                }
            }

            headerView.setText(groupName);
            sizeView.setText(String.valueOf(groupSize));
            frameLayout.setBackgroundColor(groupColor);
        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;

        // A new row is inflated and tagged with its holder only when no recycled view is passed
        // in; otherwise the holder comes back from the tag.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.fav_item,null);
            holder = new ChildViewHolder();

            holder.headerView = (TextView) convertView.findViewById(R.id.fav_header);

            convertView.setTag(holder);
        }else{
            holder = (ChildViewHolder) convertView.getTag();
        }

        String headerString = "";
        switch(groupPosition){
            case 0:{
                headerString = tutorials.get(childPosition).head;
                break;
            }
            case 1:{
                headerString = articles.get(childPosition).head;
                break;
            }
            case 2: {
                headerString = glossary.get(childPosition).head;
                break;
            }
        }

        holder.headerView.setText(headerString);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public static class ChildViewHolder{
        public TextView headerView;
    }
}
