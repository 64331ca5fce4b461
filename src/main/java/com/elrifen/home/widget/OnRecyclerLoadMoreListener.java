/*
 * Scroll listener that calls onLoadMore whenever scrolling settles while the list cannot scroll
 * any further down. Each settle at the bottom fires again, so subclasses must ignore repeat calls
 * while a load is running.
 */
package com.elrifen.home.widget;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

public abstract class OnRecyclerLoadMoreListener extends RecyclerView.OnScrollListener {
    public abstract void onLoadMore();

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {  // 当不滚动时
            // 已滚动到底部
            if (!recyclerView.canScrollVertically(1)) {
                onLoadMore();
            }
        }
    }
}
