/*
 * Lists newly added items in a RecyclerView; each row shows the element head and a localized label
 * for its type letter. A tap re-reads the element's full row from the database table that matches
 * its type. It then builds a new Element from that row and posts it to MainActivity.messageHandler
 * as message 15. The opened data is read at click time and is not taken from the list item.
 */
package com.prinorix.forexpedia.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinorix.forexpedia.R;
import com.prinorix.forexpedia.data.database.DatabaseHelper;
import com.prinorix.forexpedia.data.model.Element;
import com.prinorix.forexpedia.ui.MainActivity;

import java.util.ArrayList;

public class NewItemsAdapter extends RecyclerView.Adapter<NewItemsAdapter.NewItemViewHolder> {

    private ArrayList<Element> items;
    private Context context;

    public NewItemsAdapter(ArrayList<Element> items, Context context){
        this.context = context;
        this.items = items;
    }

    @Override
    public NewItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.new_list_item,viewGroup,false);
        return new NewItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NewItemViewHolder newItemViewHolder, int i) {
        final Element item = items.get(i);

        newItemViewHolder.headView.setText(item.head);

        String type = "";
        // Type letters map T to the tutorial label, A to article and G to term. Any other letter
        // leaves the label empty, and a null type makes the String switch throw
        // NullPointerException.
        switch(item.type){
            case "T":{
                type = context.getString(R.string.tutorial);
                break;
            }
            case "A":{
                type = context.getString(R.string.article);
                break;
            }
            case "G":{
                type = context.getString(R.string.termin);
                break;
            }
        }

        newItemViewHolder.typeView.setText(type);

        Log.d("NewRecsAdapter", " TYPE " + type);

        newItemViewHolder.container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // opening element
                String from = "";
                // The same letters pick the table name, which is concatenated into the SQL because
                // SQLite cannot bind table names as parameters; the id is passed as a bound
                // argument.
                switch(item.type){
                    case "T":{
                        from = "tutorials";
                        break;
                    }
                    case "A":{
                        from = "articles";
                        break;
                    }
                    case "G":{
                        from = "glossary";
                        break;
                    }
                }

                DatabaseHelper dbHelper = new DatabaseHelper(context);
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                Cursor cursor = db.rawQuery("SELECT * FROM " + from + " WHERE _id=?", new String[]{item.id});
                // Only the first row for the id is read; the columns head, text, date, _id and
                // favorite are looked up by name.
                cursor.moveToFirst();

                String headString = cursor.getString(cursor.getColumnIndex("head"));

                String textString = cursor.getString(cursor.getColumnIndex("text"));

                String dateString = cursor.getString(cursor.getColumnIndex("date"));

                String idString = cursor.getString(cursor.getColumnIndex("_id"));

                String favoriteString = cursor.getString(cursor.getColumnIndex("favorite"));

                // The cursor and the database are closed before the Element is built, so every
                // value is copied into a local string first.
                cursor.close();
                db.close();

                boolean favoriteBoolean = false;
                // The favorite column is read as text: only the exact string 1 counts as a
                // favorite, and anything else gives false.
                if(favoriteString.equals("1")){
                    favoriteBoolean = true;
                }

                // The new Element keeps the list item's type letter, since the type is not read
                // from the table.
                Element element = new Element(idString, headString, textString, dateString, favoriteBoolean, item.type);

                MainActivity.messageHandler.sendMessage(MainActivity.messageHandler.obtainMessage(15,0,0,element));
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class NewItemViewHolder extends RecyclerView.ViewHolder{
        private TextView headView;
        private TextView typeView;
        private LinearLayout container;

        public NewItemViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.new_item);
            headView = (TextView) itemView.findViewById(R.id.head_newitem);
            typeView = (TextView) itemView.findViewById(R.id.type);
        }
    }
}
