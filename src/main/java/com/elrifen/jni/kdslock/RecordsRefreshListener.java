/*
 * Pull-to-refresh listener that reloads the records list from the start, unless a fetch is already
 * running.
 */
package com.elrifen.jni.kdslock;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elrifen.home.ui.kdslock.KdsLockRecordsActivity;

public final class RecordsRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final KdsLockRecordsActivity activity;

    public RecordsRefreshListener(final KdsLockRecordsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRefresh() {
        if (activity.isLoading) {
            activity.printLongBuffered("Current list view is loading, skip!");
            return;
        }

        // The count is reset and the set cleared before fetching, so the list is rebuilt from the
        // first record instead of being appended to.
        activity.isLoading = true;
        activity.loadedCount = 0;
        activity.recordSet.clear();
        activity.fetchCloudRecords();
    }
}
