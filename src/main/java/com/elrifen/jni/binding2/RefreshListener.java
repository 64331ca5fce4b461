/*
 * Handles a swipe-to-refresh gesture on the hotspot list. The spinner is hidden at once in both
 * cases, and a new refresh starts only when none is already running.
 */
package com.elrifen.jni.binding2;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final GatewaySsidListFragment fragment;

    public RefreshListener(GatewaySsidListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        if (fragment.refreshing)
            fragment.refreshLayout.setRefreshing(false);
        else {
            fragment.refreshLayout.setRefreshing(false);
            fragment.startRefresh();
        }
    }
}
