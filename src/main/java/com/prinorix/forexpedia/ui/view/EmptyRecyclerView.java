/*
 * A RecyclerView that swaps with a separate empty view: with no adapter items the empty view shows
 * and the list hides, otherwise the reverse. The check runs when the adapter or empty view is set
 * and whenever the adapter reports a full data change.
 */
package com.prinorix.forexpedia.ui.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class EmptyRecyclerView extends RecyclerView {

    private View emptyView;

    /**
     * Only onChanged is overridden; item-range callbacks keep their empty defaults, so visibility
     * is rechecked only on full data-set changes.
     */
    private AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyState();
        }
    };

    private void updateEmptyState() {

        if (emptyView != null && getAdapter() != null){
            boolean isVisible = getAdapter().getItemCount() == 0;
            emptyView.setVisibility(isVisible ? VISIBLE : GONE);
            setVisibility(isVisible ? GONE : VISIBLE);
        }
    }


    @Override
    public void setAdapter(Adapter adapter) {
        // Read before super.setAdapter replaces it, so the observer is removed from the old
        // adapter.
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null){
            oldAdapter.unregisterAdapterDataObserver(dataObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null){
            adapter.registerAdapterDataObserver(dataObserver);
        }
        updateEmptyState();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyState();
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
