/*
 * Shows the glossary as an endlessly scrolling list with a search box in the action bar, and acts
 * as the view for GlossaryPresenter. The presenter is built once in onCreate, so it outlives view
 * recreation. Each new view binds its fields, sets up the list and asks for the first page at
 * offset 0. Scrolling near the end requests further pages of 15, which are appended, and each
 * query change or submit runs a search whose result replaces the list. onDestroyView detaches the
 * scroll listener, unbinds the views and cancels the presenter's pending work.
 */
package com.prinorix.forexpedia.ui.glossary;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.prinorix.forexpedia.R;
import com.prinorix.forexpedia.data.glossary.GlossaryDao;
import com.prinorix.forexpedia.data.model.Element;
import com.prinorix.forexpedia.data.prefs.AppPreferences;
import com.prinorix.forexpedia.ui.base.BaseFragment;
import com.prinorix.forexpedia.ui.view.EndlessScrollListener;
import com.prinorix.forexpedia.ui.view.ListDividerDecoration;
import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;

/**
 * TermsFragment holds list of terms with search function
 */
public class TermsFragment extends BaseFragment
		implements SearchView.OnQueryTextListener, GlossaryContract.GlossaryView {

	@BindView(R.id.termsList)
	RecyclerView recyclerView;
	@BindView(R.id.emptyView)
	TextView emptyView;
	private EndlessScrollListener scrollListener;
	private Unbinder unbinder;
	private TermsAdapter adapter;
	private GlossaryContract.GlossaryPresenterContract presenter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The presenter's constructor calls setPresenter on this fragment, so the field is
		// assigned there and again by this line, with the same object both times.
		GlossaryDao repository = new GlossaryDao(getActivity(), new AppPreferences(getActivity()));
		presenter = new GlossaryPresenter(repository, this);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("Terms", "create");
		View view = inflater.inflate(R.layout.fragment_terms, container, false);
		// Binding must come before initRecycler, which uses recyclerView.
		unbinder = ButterKnife.bind(this, view);
		// Without this, onCreateOptionsMenu is not called and the search item never appears.
		setHasOptionsMenu(true);
		initRecycler();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The listener is removed before unbind, because unbind sets recyclerView to null.
		recyclerView.removeOnScrollListener(scrollListener);
		unbinder.unbind();
		// Cancelling pending requests stops results from reaching adapter and emptyView after this
		// view is gone.
		presenter.clear();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The first page is requested only once the view exists, because results go straight to
		// the adapter.
		presenter.loadGlossary(0);
	}

	private void initRecycler() {
		Timber.e("initRecycler");
		recyclerView.addItemDecoration(new ListDividerDecoration(getActivity(), 1));
		adapter = new TermsAdapter(new ArrayList<Element>(), getActivity());
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		scrollListener = new EndlessScrollListener(layoutManager) {
			@Override
			public int getFooterViewType(int defaultNoFooterViewType) {
				// no footer view
				return -1;
			}

			@Override
			public void onLoadMore(int page, int totalItemsCount) {
				// Page numbers come from EndlessScrollListener; with 15 items per page, page 1
				// gives offset 15 and page 2 gives offset 30.
				int offset = page * 15;
				Timber.e("page=%1$s totalItems=%2$s", page, totalItemsCount);
				// A list shorter than one page of 15, such as a short first page or a small search
				// result, does not trigger more loading.
				if (totalItemsCount >= 15) {
					presenter.loadGlossary(offset);
				}
			}
		};

		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		recyclerView.addOnScrollListener(scrollListener);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_terms, menu);
		MenuItem searchItem = menu.findItem(R.id.search_term);
		// The cast requires the host activity to be GlossaryActivity; the action bar's themed
		// context gives the SearchView styling that matches the bar.
		SearchView searchView = new SearchView(((GlossaryActivity) getActivity()).getSupportActionBar().getThemedContext());
		// Lifts the default width limit so the expanded search box can span the action bar.
		searchView.setMaxWidth(Integer.MAX_VALUE);
		// COLLAPSE_ACTION_VIEW shows the item as an icon until it is tapped, then expands it into
		// the SearchView.
		MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		MenuItemCompat.setActionView(searchItem, searchView);
		searchView.setOnQueryTextListener(this);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.search_term:
				// Returning true consumes the tap on the search item; other items are left for the
				// host to handle.
				return true;
		}
		return false;
	}

	@Override
	public void setPresenter(GlossaryContract.GlossaryPresenterContract presenter) {
		this.presenter = presenter;
	}

	@Override
	public void showSearchResult(List<Element> newData) {
		// Replaces the whole list with the search result and hides any empty state shown earlier.
		adapter.swapData(newData);
		emptyView.setVisibility(View.GONE);
	}

	@Override
	public void showGlossary(List<Element> summary) {
		// Appends a page to what is already shown, so pages build up in the order they load.
		adapter.addAll(summary);
	}

	@Override
	public void showEmptyList() {
		adapter.swapData(new ArrayList<Element>());
		// A later search result hides emptyView again.
		emptyView.setVisibility(View.VISIBLE);
	}

	@Override
	public void showError() {
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		presenter.search(query);
		// Returning true marks the submit as handled, so the SearchView takes no default action.
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Every keystroke starts a new search; the presenter cancels the one before it.
		presenter.search(newText);
		return true;
	}
}
