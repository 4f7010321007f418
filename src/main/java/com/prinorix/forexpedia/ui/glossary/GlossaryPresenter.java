/*
 * Loads glossary elements from GlossaryDao in pages of 15 and runs name searches, delivering each
 * result to the view on the Android main thread. Every request is an RxJava subscription kept in
 * one CompositeSubscription, so clear() can cancel all pending work at once. The current search is
 * also held on its own so that a newer query can drop it. The view appends page results but
 * replaces the list with search results, and any error is logged and reported through showError().
 */
package com.prinorix.forexpedia.ui.glossary;

import rx.functions.Action1;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;
import com.prinorix.forexpedia.data.glossary.GlossaryDao;
import com.prinorix.forexpedia.data.model.Element;
import timber.log.Timber;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static rx.android.schedulers.AndroidSchedulers.mainThread;
import static rx.schedulers.Schedulers.io;

public class GlossaryPresenter implements GlossaryContract.GlossaryPresenterContract {
	private final GlossaryDao repository;
	private final GlossaryContract.GlossaryView view;
	/**
	 * Holds every load and search subscription so that clear() can cancel them in one call.
	 */
	private final CompositeSubscription subscriptions;
	private Subscription searchSubscription;

	public GlossaryPresenter(GlossaryDao glossaryDatasource, GlossaryContract.GlossaryView view) {
		this.repository = glossaryDatasource;
		this.view = view;
		// Registers itself with the view during construction, so the view already holds this
		// presenter before any call reaches it.
		this.view.setPresenter(this);
		subscriptions = new CompositeSubscription();
	}

	@Override
	public void loadGlossary(int offset) {
		// The page size 15 matches the multiplier TermsFragment uses to build offsets, so scroll
		// page 2 becomes offset 30.
		Subscription subscription =
		         repository.loadGlossary(offset, 15)
		                .observeOn(mainThread())
		                .subscribeOn(io())
		                .subscribe(new Action1<List<Element>>() {
			                @Override
			                public void call(List<Element> elements) {
				                handleLoadResult(elements, offset);
			                }
		                }, new Action1<Throwable>() {
			                @Override
			                public void call(Throwable throwable) {
				                handleLoadError(throwable);
			                }
		                });
		// Later loads never cancel a load; only clear() does, so several pages can be in flight at
		// once.
		subscriptions.add(subscription);
	}

	private void handleLoadResult(List<Element> result, int offset) {
		// An empty first page shows the empty list; an empty page past the end of the data leaves
		// the earlier pages.
		if (result.isEmpty()) {
			if (offset == 0) {
				view.showEmptyList();
			}
		} else {
			view.showGlossary(result);
		}
	}

	private void handleLoadError(Throwable throwable) {
		Timber.e(throwable, "error in search");
		view.showError();
	}

	@Override
	public void search(String nameTerm) {
		// A null term is ignored and leaves any pending search running.
		if (nameTerm != null) {
			// A newer query cancels the one still pending, so stale results never reach the view.
			subscriptions.remove(searchSubscription);
			searchSubscription =
			         repository.searchGlossary(nameTerm).toObservable()
			                .debounce(600L, TimeUnit.MILLISECONDS)
			                .observeOn(mainThread())
			                .subscribeOn(io())
			                .subscribe(new Action1<List<Element>>() {
				                @Override
				                public void call(List<Element> elements) {
					                handleSearchResult(elements);
				                }
			                }, new Action1<Throwable>() {
				                @Override
				                public void call(Throwable throwable) {
					                handleSearchError(throwable);
				                }
			                });
			subscriptions.add(searchSubscription);
		}
	}

	/**
	 * An empty search result switches the view to its empty state instead of showing an empty
	 * list.
	 */
	private void handleSearchResult(List<Element> result) {
		if (result.isEmpty()) {
			view.showEmptyList();
		} else {
			view.showSearchResult(result);
		}
	}

	private void handleSearchError(Throwable throwable) {
		Timber.e(throwable, "error in search");
		view.showError();
	}

	@Override
	public void clear() {
		// CompositeSubscription.clear() unsubscribes everything but leaves the composite usable,
		// so the same presenter can serve a recreated view that calls loadGlossary again.
		subscriptions.clear();
	}
}
