/*
 * Requests more items as a RecyclerView nears the end of its data. On each scroll it compares the
 * item count, the number of attached children and a position taken from the layout manager. When
 * they meet, it advances the page and calls the subclass's onLoadMore with an item offset and the
 * page size. A loading flag blocks further calls until the item count grows past the count
 * recorded at the previous load, so each load fires once. reset() returns everything to the
 * first-page state.
 */
package com.raltanor.spotled.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public abstract class EndLessOnScrollListener extends RecyclerView.OnScrollListener {
    /**
     * 1-based page number; page 1 is treated as already loaded, so the first request is for page
     * 2.
     */
    private int currentPage = 1;
    private int pageSize = 10;
    private int totalItemCount;
    private int previousTotal = 0; // The total number of items in the dataset after the last load
    private boolean loading = true; // True if we are still waiting for the last set of data to load.
    private int visibleItemCount;
    private int firstVisibleItem;
    private RecyclerView.LayoutManager mLayoutManager;

    public EndLessOnScrollListener(RecyclerView.LayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    /**
     * After a reset, the first scroll that sees any items clears loading, so later scrolls can
     * request page 2 again.
     */
    public void reset() {
        this.currentPage = 1;
        this.pageSize = 10;
        this.totalItemCount = 0;
        this.previousTotal = 0; // The total number of items in the dataset after the last load
        this.visibleItemCount = 0;
        this.firstVisibleItem= 0;
        this.loading = true; // True if we are still waiting for the last set of data to load.
    }

    public void setPage(int currentPage) {
        this.currentPage = currentPage;
    }

    /**
     * Returns an item offset, not a page number: page 3 gives (3 - 1) * 10 = 20.
     */
    public int getPage() {
        return (currentPage - 1) * pageSize;
    }

    public int getPageSize() {
        return this.pageSize;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = getItemCount(mLayoutManager);
        firstVisibleItem = getFirstVisiblePosition(mLayoutManager);
        // A load counts as finished only when the item count grows. If a load adds nothing,
        // loading stays true and no further loads fire until reset().
        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }
        // Fires when no more than the attached child count lies past the tracked position. With 10
        // items, 6 children and a position of 4, 10 - 6 = 4 <= 4, so page 2 is requested with
        // offset 10.
        if (!loading && (totalItemCount - visibleItemCount) <= firstVisibleItem) {
            currentPage++;
            onLoadMore(getPage(), pageSize);
            loading = true;
        }
    }

    private int getItemCount(RecyclerView.LayoutManager layoutManager) {
        return layoutManager.getItemCount();
    }

    /**
     * Returns the last visible position for a LinearLayoutManager and the smallest of the per-span
     * last visible positions for a staggered grid. For other managers it returns the last item
     * index, which meets the load condition whenever at least one child is attached.
     */
    private int getFirstVisiblePosition(RecyclerView.LayoutManager layoutManager) {
        int firstVisiblePosition = 0;
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            firstVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            int[] lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
            staggeredGridLayoutManager.findLastVisibleItemPositions(lastPositions);
            firstVisiblePosition = getMin(lastPositions);
        } else {
            firstVisiblePosition = layoutManager.getItemCount() - 1;
        }
        return firstVisiblePosition;
    }

    private int getLastVisiblePosition(RecyclerView.LayoutManager layoutManager) {
        int lastVisiblePosition = 0;
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            int[] lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
            staggeredGridLayoutManager.findLastVisibleItemPositions(lastPositions);
            lastVisiblePosition = getMax(lastPositions);
        } else {
            lastVisiblePosition = layoutManager.getItemCount() - 1;
        }
        return lastVisiblePosition;
    }

    /**
     * Largest entry, with no clamping.
     */
    private int getMax(int[] lastPositions) {
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    /**
     * Smallest entry, clamped to 0 so a span reporting RecyclerView.NO_POSITION (-1) cannot
     * produce a negative position.
     */
    private int getMin(int[] lastPositions) {
        int min = lastPositions[0];
        for (int value : lastPositions) {
            if (value < min) {
                min = value;
            }
        }
        return min > 0 ? min : 0;
    }

    public abstract void onLoadMore(int page, int pageSize);
}
