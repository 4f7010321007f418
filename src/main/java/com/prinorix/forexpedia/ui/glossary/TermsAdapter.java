/*
 * Shows glossary elements in a RecyclerView, each row with a heading, HTML-rendered body text and
 * a favorite star. Pages are appended with addAll, swapData replaces the whole list, and both
 * redraw every row. Tapping a star toggles the favorite in the database through DatabaseHelper.
 * Only when that succeeds does it flip the in-memory flag and the icon.
 */
package com.prinorix.forexpedia.ui.glossary;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinorix.forexpedia.R;
import com.prinorix.forexpedia.data.database.DatabaseHelper;
import com.prinorix.forexpedia.data.model.Element;

import java.util.ArrayList;
import java.util.List;

public class TermsAdapter extends RecyclerView.Adapter<TermsAdapter.TermViewHolder> {

	/**
	 * Backing list owned by the adapter; addAll and swapData change it in place.
	 */
	private ArrayList<Element> items;
	private Context context;

	class TermViewHolder extends RecyclerView.ViewHolder {

		private TextView headerText;
		private TextView termText;
		private ImageView favoriteStar;

		public TermViewHolder(View itemView) {
			super(itemView);

			headerText = (TextView) itemView.findViewById(R.id.term_header);
			termText = (TextView) itemView.findViewById(R.id.term_text);
			favoriteStar = (ImageView) itemView.findViewById(R.id.term_fav_star);

		}
	}

	public TermsAdapter(ArrayList<Element> items, Context context) {
		this.items = items;
		this.context = context;
	}

	public void addAll(List<Element> data) {
		items.addAll(data);
		notifyDataSetChanged();
	}

	public void swapData(List<Element> freshData) {
		items.clear();
		items.addAll(freshData);
		notifyDataSetChanged();
	}

	@Override
	public TermViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.term, parent, false);
		return new TermViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(TermViewHolder holder, final int position) {
		final Element term = items.get(position);
		holder.headerText.setText(term.head);
		// Html.fromHtml turns the stored markup into styled text, so tags in term.text are
		// rendered rather than shown.
		holder.termText.setText(Html.fromHtml(term.text));
		// The icon is set on every bind because holders are reused for other rows and would
		// otherwise keep a previous row's star.
		if (term.favorite) {
			holder.favoriteStar.setImageResource(R.drawable.ic_star);
		} else {
			holder.favoriteStar.setImageResource(R.drawable.ic_star_outline);
		}

		// A new listener on each bind ties the reused star view to the element now shown in that
		// row.
		holder.favoriteStar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean result = new DatabaseHelper(context)
						.switchFavorite(term.type, term.id);
				// The flag and icon change only when the database switch succeeds, which keeps the
				// row in step with the stored favorite.
				if (result) {
					items.get(position).favorite = !items.get(position).favorite;
					if (items.get(position).favorite) {
						((ImageView)v).setImageResource(R.drawable.ic_star);
					} else {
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
}
