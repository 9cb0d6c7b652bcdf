/*
 * Remembers how many items the list had when the last page was asked for and whether that page is
 * still pending. On each scroll it decides whether to ask for another. A page counts as arrived
 * once the item count grows past the remembered total, so each page is requested once. A shrinking
 * list resets the counter, so paging starts again from page 1.
 */
package com.raldazo.app.util;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page when a list is scrolled near its end. Screens override either
 * onLoadMore(page, total) or onScrolled(dx, dy) with their load-more body, so neither is abstract:
 * the threshold check calls onLoadMore, whose default calls onScrolled(page, total).
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    // Rows left below the last visible one when the next page is asked for (times the columns).
    private int visibleThreshold = 5;
    /**
     * The last page requested; it is incremented before onLoadMore, so the first request passes 1.
     */
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    /**
     * Starts true, so nothing is requested until the first items arrive; the count rising above 0
     * clears it.
     */
    private boolean loading = true;

    private final LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        if (layoutManager instanceof GridLayoutManager) {
            // For example, 3 columns give a threshold of 15 items, five rows of three.
            visibleThreshold *= ((GridLayoutManager) layoutManager).getSpanCount();
        }
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        int totalItemCount = layoutManager.getItemCount();

        // The list was emptied or shortened: start over.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0;
            previousTotalItemCount = totalItemCount;
            // Only an emptied list is forced back to waiting; a shortened one keeps its current
            // loading state.
            if (totalItemCount == 0) {
                loading = true;
            }
        }

        // The list grew since the last request: that page has arrived.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        // With threshold 5 and 20 items, last visible position 15 gives 15 + 5 = 20, which is not
        // above 20, so nothing happens; at position 16, 21 > 20 requests page 1.
        if (!loading && lastVisibleItemPosition + visibleThreshold > totalItemCount) {
            currentPage++;
            loading = true;
            onLoadMore(currentPage, totalItemCount);
        }
    }

    /** The next page is wanted. By default hands over to onScrolled(page, totalItemsCount). */
    public void onLoadMore(int page, int totalItemsCount) {
        onScrolled(page, totalItemsCount);
    }

    /** The other name screens override for the load-more body; does nothing by default. */
    public void onScrolled(int dx, int dy) {
    }
}
