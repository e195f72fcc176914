package com.ixtevan.muviz.view;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page when the user scrolls down to within a few rows of the end of the list.
 * The page already loaded is 1 unless given. A new page is asked for only after the list has grown
 * since the last request, so a page that failed or ended the list is not asked for again here (the
 * adapters' footer retries a failed page).
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Rows left below the last visible one when the next page is asked for.
     */
    private static final int VISIBLE_THRESHOLD = 5;

    private final LinearLayoutManager layoutManager;
    private long currentPage;
    private int previousTotal = 0;
    private boolean loading = true;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager) {
        this(layoutManager, 1L);
    }

    public EndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager, long currentPage) {
        this.layoutManager = layoutManager;
        this.currentPage = currentPage;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Layout passes report dy 0; only a scroll down asks for more.
        if (dy <= 0)
            return;
        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        // The list grew, so the page asked for last (or the first page) has arrived.
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }
        if (!loading && lastVisibleItem + VISIBLE_THRESHOLD >= totalItemCount) {
            currentPage++;
            loading = true;
            onLoadMore(currentPage);
        }
    }

    public abstract void onLoadMore(long currentPage);
}
