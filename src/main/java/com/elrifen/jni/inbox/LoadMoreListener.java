package com.elrifen.jni.inbox;

import com.elrifen.home.ui.inbox.EventMessageActivity;
import com.elrifen.jni.dialog.LoadMoreScrollListener;

/**
 * Implementation of {@link LoadMoreScrollListener} to load more messages
 *
 */
public final class LoadMoreListener extends LoadMoreScrollListener {
    /**
     * The activity whose shared loading flag and adapter footer state gate each load-more request.
     */
    public final EventMessageActivity activity;

    /**
     * Default constructor
     * @param activity Activity observing event
     */
    public LoadMoreListener(EventMessageActivity activity) {
        this.activity = activity;
    }

    /**
     * Overridden method when scroll near bottom
     */
    @Override
    public final void onLoadMore() {
        EventMessageAdapter adapter = activity.adapter;
        // Footer state 2 is set by LoadMoreCallback when the last page has come back, so scrolling
        // stops asking for more.
        if (adapter.footerState == 2) {
            activity.printLongBuffered("Current list view has no more data, skip!");
            return;
        }
        if (activity.loading2) {
            activity.printLongBuffered("Current list view is loading, skip!");
            return;
        }
        // Footer state 1 shows the loading spinner; the adapter rebinds the footer row only after
        // notifyDataSetChanged.
        adapter.footerState = 1;
        adapter.notifyDataSetChanged();
        // Both callback paths reset this flag, so every request unblocks the next refresh or
        // load-more.
        activity.loading2 = true;
        // Call data manager to load more
        activity.dataManager.bindDevice(activity.requestId, new LoadMoreCallback(activity));
    }
}
