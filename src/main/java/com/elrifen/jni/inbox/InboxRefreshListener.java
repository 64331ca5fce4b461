package com.elrifen.jni.inbox;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elrifen.home.ui.inbox.EventMessageActivity;

/**
 * Implementation of {@link SwipeRefreshLayout.OnRefreshListener}
 *
 */
public final class InboxRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Shared with the activity so the guard flag, adapter and data manager it reads are the
     * activity's live fields.
     */
    public final EventMessageActivity activity;

    /**
     * Default constructor
     * @param activity Activity observing event
     */
    public InboxRefreshListener(EventMessageActivity activity) {
        this.activity = activity;
    }

    /**
     * Overridden method swipe refresh layout on refresh
     */
    @Override
    public final void onRefresh() {
        // The loading flag is shared with load-more, so a swipe while a page is still loading is
        // dropped instead of starting a second request.
        if (activity.loading2) {
            activity.printLongBuffered("Current list view is loading, skip!");
            return;
        }
        // Set before the request goes out; RefreshCallback clears it on both success and failure.
        activity.loading2 = true;
        // Call data manager to update
        activity.dataManager.queryEvents(activity.requestId, new RefreshCallback(activity));
    }
}
