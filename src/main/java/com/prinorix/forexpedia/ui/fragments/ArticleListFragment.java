/*
 * Shows one page of tutorials or articles from the local SQLite database in a RecyclerView, with a
 * numbered pager below the list and a sort toggle in the options menu. onCreateView reads the
 * type, topic and language, counts the rows to get pageCount, loads the first page and wires the
 * pager buttons to one listener. Pager clicks, the page dialog and the sort item all change the
 * shared page or ascending fields. Each then calls loadArticles followed by updatePagination,
 * which rebuilds the adapter and redraws the pager around the new page.
 */
package com.prinorix.forexpedia.ui.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.prinorix.forexpedia.R;
import com.prinorix.forexpedia.ui.MainActivity;
import com.prinorix.forexpedia.ui.adapters.ElementAdapter;
import com.prinorix.forexpedia.ui.base.BaseFragment;
import com.prinorix.forexpedia.data.database.DatabaseHelper;
import com.prinorix.forexpedia.data.model.Element;
import com.prinorix.forexpedia.data.prefs.AppPreferences;

import java.util.ArrayList;

public class ArticleListFragment extends BaseFragment {

	/**
	 * In loadArticles, a topic of "0" means no topic filter, and type is used as the table name
	 * queried.
	 */
	private String type, language, topic = "", articleType;
	private ArrayList<Element> articles;
	private Context context;
	RecyclerView recyclerView;
	ElementAdapter adapter;
	/**
	 * page is 1-based and pageCount is derived from rowsCount once, in onCreateView.
	 */
	private int page = 1, pageSize = 5, pageCount;
	private long rowsCount = 0;
	private boolean ascending = true;
	private LayoutInflater inflater;
	private AlertDialog pageDialog;

	LinearLayout pagerLayout;
	ImageView leftButton, rightButton;
	TextView page1Button, page2Button, page3Button, page4Button, page5Button, page6Button, page7Button, leftEllipsis, rightEllipsis;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		AppPreferences preferences = new AppPreferences(getActivity());

		Log.d("A_T_Fragment", "onCreateView");

		this.inflater = inflater;
		View view = inflater.inflate(R.layout.fragment_a_t_, container, false);

		language = preferences.getLanguage();
		Bundle arguments = getArguments();
		// Both arguments must be present: topic is later compared with equals, and type names the
		// table.
		topic = arguments.getString("topic");
		type = arguments.getString("type");
		if ("tutorials".equals(type)) {
			articleType = "T";
			// Message 16 carries the section title string to MainActivity's handler.
			MainActivity.messageHandler.sendMessage(MainActivity.messageHandler
					.obtainMessage(16, getString(R.string.tuts)));
		} else {
			articleType = "A";
			MainActivity.messageHandler.sendMessage(MainActivity.messageHandler
					.obtainMessage(16, getString(R.string.arts)));
		}
		setHasOptionsMenu(true);

		recyclerView = (RecyclerView)view.findViewById(R.id.elementsList);
		// recyclerView must already be assigned, because loadArticles installs its own adapter on
		// it; the adapter built next replaces that one with one over the same list.
		loadArticles();
		adapter = new ElementAdapter(articles, context);
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(itemAnimator);

		pagerLayout = (LinearLayout) view.findViewById(R.id.linearLayout);
		leftButton = (ImageView) view.findViewById(R.id.leftBtn);
		rightButton = (ImageView) view.findViewById(R.id.rightBtn);
		leftEllipsis = (TextView) view.findViewById(R.id.pageBtn01);
		rightEllipsis = (TextView) view.findViewById(R.id.pageBtn02);
		page1Button = (TextView) view.findViewById(R.id.pageBtn1);
		page2Button = (TextView) view.findViewById(R.id.pageBtn2);
		page3Button = (TextView) view.findViewById(R.id.pageBtn3);
		page4Button = (TextView) view.findViewById(R.id.pageBtn4);
		page5Button = (TextView) view.findViewById(R.id.pageBtn5);
		page6Button = (TextView) view.findViewById(R.id.pageBtn6);
		page7Button = (TextView) view.findViewById(R.id.pageBtn7);

		DatabaseHelper helper = new DatabaseHelper(getActivity());
		rowsCount = helper.getRowsCount(type, language, topic);
		// Float division, then ceiling: 12 rows at 5 per page gives ceil(2.4) = 3 pages, and 0
		// rows gives 0.
		pageCount = (int) Math.ceil((float) rowsCount / pageSize);
		View.OnClickListener pageListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Buttons carry relative labels, so each case moves page by the offset its label
				// was drawn with in updatePagination: pageBtn2 shows page-2, pageBtn3 page-1,
				// pageBtn5 page+1, pageBtn6 page+2 and pageBtn7 the last page. pageBtn4 shows the
				// current page and gets no listener.
				switch (v.getId()) {
					case R.id.leftBtn:
						page--;
						break;
					case R.id.pageBtn1:
						page = 1;
						break;
					case R.id.pageBtn2:
						page = page - 2;
						break;
					case R.id.pageBtn3:
						page = page - 1;
						break;
					case R.id.pageBtn5:
						page = page + 1;
						break;
					case R.id.pageBtn6:
						page = page + 2;
						break;
					case R.id.pageBtn7:
						page = pageCount;
						break;
					case R.id.rightBtn:
						page++;
						break;
				}
				// the ellipsis buttons open a page picker instead of switching directly
				if (v.getId() != R.id.pageBtn01 && v.getId() != R.id.pageBtn02) {
					loadArticles();
					updatePagination();
				} else {
					showPageDialog();
				}
			}
		};
		leftButton.setOnClickListener(pageListener);
		rightButton.setOnClickListener(pageListener);
		leftEllipsis.setOnClickListener(pageListener);
		rightEllipsis.setOnClickListener(pageListener);
		page1Button.setOnClickListener(pageListener);
		page2Button.setOnClickListener(pageListener);
		page3Button.setOnClickListener(pageListener);
		page5Button.setOnClickListener(pageListener);
		page6Button.setOnClickListener(pageListener);
		page7Button.setOnClickListener(pageListener);
		// Draws the pager for page 1 before the view is returned.
		updatePagination();

		return view;
	}

	/**
	 * Hides the pager buttons, then shows only those that point at existing pages around the
	 * current one. Example with pageCount 10 and page 5: the center shows 5; the right side shows
	 * 6, 7 and 10 plus the right ellipsis (10 > 8); the left side shows 1, 3 and 4 with the left
	 * arrow.
	 */
	private void updatePagination() {
		if (rowsCount == 0) {
			pagerLayout.setVisibility(View.GONE);
		} else {
			hidePageButtons();

			page4Button.setText(String.format("%d", page));

			// A single page needs no pager, even though rows exist.
			if (pageCount < 2) {
				pagerLayout.setVisibility(View.GONE);
			} else {
				pagerLayout.setVisibility(View.VISIBLE);
				if (pageCount > page) {
					page5Button.setVisibility(View.VISIBLE);
					page5Button.setText(String.format("%d", (page + 1)));
					rightButton.setVisibility(View.VISIBLE);
				}
				if (pageCount > page + 1) {
					page6Button.setVisibility(View.VISIBLE);
					page6Button.setText(String.format("%d", (page + 2)));
				}
				if (pageCount > page + 2) {
					page7Button.setVisibility(View.VISIBLE);
					page7Button.setText(String.format("%d", (pageCount)));
				}
				// The right ellipsis appears only when pages lie between page+2 and the last page.
				if (pageCount > page + 3) {
					rightEllipsis.setVisibility(View.VISIBLE);
				}
				if (page > 1) {
					leftButton.setVisibility(View.VISIBLE);
					page1Button.setVisibility(View.VISIBLE);
					page1Button.setText("1");
				}
				if (page > 2) {
					page3Button.setVisibility(View.VISIBLE);
					page3Button.setText(String.format("%d", (page - 1)));
				}
				if (page > 3) {
					page2Button.setVisibility(View.VISIBLE);
					page2Button.setText(String.format("%d", (page - 2)));
				}
				if (page > 4 && page < rowsCount - 3) {
					leftEllipsis.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * page4Button is not touched here, since it holds the current page number.
	 */
	private void hidePageButtons() {
		leftButton.setVisibility(View.GONE);
		page1Button.setVisibility(View.GONE);
		page2Button.setVisibility(View.GONE);
		page3Button.setVisibility(View.GONE);
		leftEllipsis.setVisibility(View.GONE);
		rightButton.setVisibility(View.GONE);
		rightEllipsis.setVisibility(View.GONE);
		page5Button.setVisibility(View.GONE);
		page6Button.setVisibility(View.GONE);
		page7Button.setVisibility(View.GONE);
	}

	/**
	 * Queries one page of rows from the table named by type, builds Elements from them and
	 * installs a fresh adapter, so the list follows the current page, sort order and topic. Needs
	 * context from onAttach and recyclerView already found.
	 */
	private void loadArticles() {
		DatabaseHelper databaseHelper = new DatabaseHelper(context);
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		// Uses SQLite's "offset,count" LIMIT form: page 3 gives "10,5", which returns rows 11 to
		// 15.
		String offset = String.valueOf((page - 1) * pageSize);
		String limit = String.valueOf(pageSize);
		articles = new ArrayList<Element>();
		String orderby = "head ASC";
		if (!ascending) {
			orderby = "head DESC";
		}
		String selection = "lang = ?";
		String selectionArgs[] = {language};
		// A topic of "0" lists every topic for the language.
		if (!topic.equals("0")) {
			selection = "lang = ? AND topic = ?";
			selectionArgs = new String[]{language, topic};
		}
		Cursor cursor = db.query(type, null, selection, selectionArgs, null, null, orderby, offset + "," + limit);
		if (cursor.moveToFirst()) {
			do {
				String id = cursor.getString(cursor.getColumnIndex("_id"));
				String text = cursor.getString(cursor.getColumnIndex("text"));
				String head = cursor.getString(cursor.getColumnIndex("head"));

				boolean favorite = false;
				// Any failure reading the favorite column leaves the element unfavorited instead
				// of aborting the load.
				try {
					favorite = cursor.getInt(cursor.getColumnIndex("favorite")) == 1;
				} catch (Exception ignored) {
				}
				Element element = new Element(id, head, text, "", favorite, articleType);
				articles.add(element);
			} while (cursor.moveToNext());

		}
		// The cursor and helper are closed after the loop, so they are released on every page
		// change.
		cursor.close();
		databaseHelper.close();
		adapter = new ElementAdapter(articles, context);
		recyclerView.setAdapter(adapter);
	}

	/**
	 * Opens a picker over pages 1 to pageCount, starting at the current page; OK jumps to the
	 * chosen page and redraws.
	 */
	private void showPageDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final LinearLayout dialogLayout = (LinearLayout) inflater.inflate(R.layout.number_picker_dialog, null);

		TextView okButton = (TextView) dialogLayout.findViewById(R.id.ok_btn);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			NumberPicker numberPicker = (NumberPicker) dialogLayout.findViewById(R.id.numberPicker1);
			numberPicker.setMinValue(1);
			numberPicker.setMaxValue(pageCount);
			numberPicker.setValue(page);
		}
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.ok_btn) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						NumberPicker numberPicker = (NumberPicker) dialogLayout.findViewById(R.id.numberPicker1);
						// Clearing focus commits a value typed into the picker's field before
						// getValue reads it.
						numberPicker.clearFocus();
						page = numberPicker.getValue();
					}
					// Below Honeycomb page is unchanged, so this only reloads the current page.
					loadArticles();
					updatePagination();
				}
				// pageDialog is a field so this listener can dismiss the dialog that is built
				// after it.
				pageDialog.dismiss();
			}
		});

		builder.setView(dialogLayout);
		pageDialog = builder.create();
		pageDialog.setCancelable(true);

		pageDialog.show();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The application context outlives the activity; it backs the database helper and the
		// adapter.
		this.context = context.getApplicationContext();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("A_T_Fragment", " pause");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_a_t, menu);
		menu.findItem(R.id.sort_recs).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// The icon shows the direction being switched to, and is set before the flag
				// flips.
				if (ascending) {
					item.setIcon(R.drawable.ic_menu_ic_sort_desc_lght);
				} else {
					item.setIcon(R.drawable.ic_menu_ic_sort_asc_lght);
				}
				ascending = !ascending;
				// page is kept, so the same page number is reloaded in the new order.
				loadArticles();
				updatePagination();
				// Returning false lets normal menu handling proceed after this listener.
				return false;
			}
		});
		super.onCreateOptionsMenu(menu, inflater);
	}
}
