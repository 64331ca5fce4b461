package com.elrifen.jni.inbox;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Implementation of {@link SwipeRefreshLayout.OnRefreshListener}
 *
 */
public final class FragmentRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Swipe-to-refresh on the inbox runs the same load as the first-visible refresh.
     */
    public final InboxFragment fragment;

    /**
     * Default constructor
     * @param fragment Fragment observing event
     */
    public FragmentRefreshListener(InboxFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Overridden method swipe refresh layout on refresh
     */
    @Override
    public final void onRefresh() {
        // The spinner was started by the swipe gesture and is stopped by InboxDataCallback.
        InboxFragment.loadDevices(fragment);
    }
}
