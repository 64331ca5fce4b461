/*
 * Calls onLoadMore when the list stops scrolling with its last item fully visible, provided the
 * latest scroll step was not upward.
 */
package com.elrifen.jni.dialog;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
    public boolean atEnd = false;

    @Override
    public final void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        try {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // Example: with 20 items, last fully visible position 19 and a last dy of 12, more are
            // loaded; a last dy of -5 loads nothing. A layout manager that is not linear fails the
            // cast, and the exception is swallowed.
            if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                    linearLayoutManager.findLastCompletelyVisibleItemPosition() ==
                            linearLayoutManager.getItemCount() - 1 &&
                    atEnd) {
                onLoadMore();
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    public final void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        atEnd = dy >= 0;
    }

    public abstract void onLoadMore();
}
