/*
 * Builds rows for a share chooser. Each item is a ResolveInfo whose app label and icon fill a row.
 * Tapping a row sends an ACTION_SEND text intent directly to that activity by package and class
 * name. The message depends on the app label: Twitter gets a short form, and every other target
 * gets the link plus the extra text, with a subject.
 */
package com.prinorix.forexpedia.ui.adapters;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinorix.forexpedia.R;

public class ShareAdapter extends ArrayAdapter {

    int layoutResId;
    Activity activity;
    /**
     * Holds ResolveInfo objects; getView casts each one and would throw ClassCastException for
     * anything else.
     */
    Object[] items;
    String extraText;
    String subject;
    String link;

    static ShareViewHolder holder;
    LayoutInflater inflater;

    public ShareAdapter(Activity activity, int layoutResId, Object[] items, String extraText, String subject, String link) {
        super(activity, layoutResId, items);

        this.activity = activity;
        this.items = items;
        this.layoutResId = layoutResId;
        this.extraText = extraText;

        this.subject = subject;
        this.link = link;
    }

    class ShareViewHolder {
        final TextView labelView;
        LinearLayout rootLayout;
        ImageView logoView;

        ShareViewHolder(View _layout){
            rootLayout = (LinearLayout) _layout.findViewById(R.id.skin);
            labelView = (TextView) _layout.findViewById(R.id.label);
            logoView = (ImageView) _layout.findViewById(R.id.logo);

        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A row is inflated and tagged with its holder only when no recycled view is passed in;
        // otherwise the holder comes back from the tag.
        if(convertView == null) {
            inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(layoutResId, null);
            holder = new ShareViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ShareViewHolder)convertView.getTag();
        }

        final String label = ((ResolveInfo)items[position]).activityInfo.applicationInfo.loadLabel(activity.getPackageManager()).toString();
        holder.labelView.setText(label);

        holder.logoView.setImageDrawable(((ResolveInfo)items[position]).activityInfo.applicationInfo.loadIcon(activity.getPackageManager()));

        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = extraText;
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                if(label.equals("Twitter")){
                    // Twitter gets the link and subject joined by a space when their lengths sum
                    // to under 139, so the result with the space stays under 140. For example, a
                    // 30-character link and a 100-character subject give 131 characters. Otherwise
                    // the link alone is sent if it is under 140; failing that, extraText is sent
                    // unchanged.
                    if(link.length() + subject.length() < 139){
                        message = link + " " + subject;
                    }else if(link.length() < 140) {
                        message = link;
                    }
                }else{
                    message = link + "\n" + extraText;
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                }
                // getItem returns the same ResolveInfo as items[position]; its package and
                // activity names make the intent explicit, so it goes straight to that app.
                ResolveInfo info = (ResolveInfo) ShareAdapter.this.getItem(position);
                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                activity.startActivity(intent);
            }
        });

        return convertView;
    }

}
