/*
 * Binds element cards in a RecyclerView; each card shows the element's head, a shortened
 * HTML-rendered text and a star that reflects its favorite flag. Tapping the card posts message 15
 * with the element to MainActivity.messageHandler. Tapping the star toggles the favorite in the
 * database through DatabaseHelper, then updates the in-memory element and the icon. The list and
 * context are held as passed to the constructor.
 */
package com.prinorix.forexpedia.ui.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinorix.forexpedia.R;
import com.prinorix.forexpedia.utils.AndroidUtils;
import com.prinorix.forexpedia.data.database.DatabaseHelper;
import com.prinorix.forexpedia.data.model.Element;
import com.prinorix.forexpedia.ui.MainActivity;

import java.util.ArrayList;

public class ElementAdapter extends RecyclerView.Adapter<ElementAdapter.ElementViewHolder> {

    private ArrayList<Element> items;
    private Context context;

    public ElementAdapter(ArrayList<Element> items, Context context){
        this.context = context;
        this.items = items;
    }

    @Override
    public ElementViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.element_layout,viewGroup,false);
        return new ElementViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ElementViewHolder holder, final int i) {
        final Element element = items.get(i);
        holder.headView.setText(element.head);

        String textString = element.text;

        // The text is shortened with AndroidUtils.trimAccurate at a limit of 400 before HTML
        // parsing, so Html.fromHtml receives the shortened string.
        textString = AndroidUtils.trimAccurate(textString,400);

        holder.textView.setText(Html.fromHtml(textString));

        // Both icon branches are set on every bind because holders are recycled; setting only one
        // would leave a previous row's star on the card.
        if(element.favorite){
            holder.starView.setImageResource(R.drawable.ic_star);
        }else{
            holder.starView.setImageResource(R.drawable.ic_star_outline);
        }

        // The open-record label is made visible on every bind.
        holder.recordView.setVisibility(View.VISIBLE);

        /** Opening the element card */
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Message code 15 with the element as obj is the same request that NewItemsAdapter
                // and SearchResultsAdapter send to open an element.
                MainActivity.messageHandler.sendMessage(MainActivity.messageHandler.obtainMessage(15,0,0,element));
            }
        });

        /** Add/remove single to/from favorites behavior*/
        holder.starView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatabaseHelper dbHelper = new DatabaseHelper(context);
                // The in-memory flag and the icon change only when switchFavorite returns true, so
                // a failed database update leaves the card as it was. The flag is read back
                // through items.get(i), using the position captured at bind time.
                if(dbHelper.switchFavorite(element.type,element.id)){
                    items.get(i).favorite = !(items.get(i).favorite);
                    if(items.get(i).favorite){
                        ((ImageView)v).setImageResource(R.drawable.ic_star);
                    }else{
                        ((ImageView)v).setImageResource(R.drawable.ic_star_outline);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ElementViewHolder extends RecyclerView.ViewHolder {
        private TextView headView;
        private TextView textView;
        private ImageView starView;
        private TextView recordView;
        private CardView cardView;
        public ElementViewHolder(View itemView) {
            super(itemView);
            headView = (TextView) itemView.findViewById(R.id.elem_head);
            textView = (TextView) itemView.findViewById(R.id.elem_text);
            starView = (ImageView) itemView.findViewById(R.id.elem_fav_star);
            recordView = (TextView) itemView.findViewById(R.id.elem_open_record);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
        }
    }

}
