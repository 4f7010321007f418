package com.prinorix.forexpedia.ui.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page when the last visible item comes within a few items of the end of the
 * list. Pages are counted from 0, which the owner loads itself, so the first call is page 1.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    // Items left below the last visible one when the next page is requested.
    private static final int VISIBLE_THRESHOLD = 5;

    private final LinearLayoutManager layoutManager;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    // True from a request until the list grows.
    private boolean loading = true;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        // A footer row is not a loaded item.
        int footerViewType = getFooterViewType(-1);
        // Returning -1 from an override means the same as having no footer.
        if (footerViewType != -1 && totalItemCount > 0
                && view.getAdapter().getItemViewType(totalItemCount - 1) == footerViewType) {
            totalItemCount--;
        }
        // The list was cleared or replaced: start again from the first page.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0;
            previousTotalItemCount = totalItemCount;
            // After a clear to empty, loading stays true, so nothing is requested until the
            // owner's page 0 arrives. A non-empty replacement may ask for page 1 at once.
            loading = totalItemCount == 0;
        }
        // The list grew since the last request, so that page has arrived.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        // With 20 items and the last visible position at 15, 15 + 5 is not above 20. At position
        // 16 the sum is 21, and the next page is asked for.
        if (!loading && layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD > totalItemCount) {
            // A page that adds no items leaves loading true, so no further page is asked for until
            // the list changes.
            currentPage++;
            loading = true;
            // totalItemCount here excludes the footer row.
            onLoadMore(currentPage, totalItemCount);
        }
    }

    /**
     * The view type of a footer row at the end of the list, or defaultNoFooterViewType when the
     * list has none.
     */
    public int getFooterViewType(int defaultNoFooterViewType) {
        return defaultNoFooterViewType;
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
