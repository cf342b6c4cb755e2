/*
 * Stand-in for InfiniteScrollListener from com.github.pwittchen:infinitescroll, which is not served here.
 * Calls onScrolledToEnd once the list's last item shows; again only after the item count has changed
 * or the list has been scrolled away from its end.
 */
package com.github.pwittchen.infinitescroll.library;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class InfiniteScrollListener extends RecyclerView.OnScrollListener {
    private final LinearLayoutManager layoutManager;
    // item count at which onScrolledToEnd was last called, -1 when the end is not showing
    private int calledAtCount = -1;

    /**
     * @param maxItemsPerRequest page size; taken for the signature, the caller decides whether more pages exist
     */
    public InfiniteScrollListener(int maxItemsPerRequest, LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        int count = layoutManager.getItemCount();
        if (count == 0 || layoutManager.findLastVisibleItemPosition() != count - 1) {
            calledAtCount = -1;
            return;
        }
        if (calledAtCount == count) return;
        calledAtCount = count;
        onScrolledToEnd(layoutManager.findFirstVisibleItemPosition());
    }

    public abstract void onScrolledToEnd(int firstVisibleItemPosition);
}
