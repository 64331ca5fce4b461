/*
 * Scroll listener that asks for the next page of cloud records. It skips when the adapter shows no
 * more data or a fetch is already running.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.ui.kdslock.KdsLockRecordsActivity;
import com.elrifen.jni.dialog.LoadMoreScrollListener;

public final class LoadMoreListener extends LoadMoreScrollListener {
    public final KdsLockRecordsActivity activity;

    public LoadMoreListener(final KdsLockRecordsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLoadMore() {
        // load state 2: no more data, 1: loading
        if (activity.recordAdapter.loadState == 2) {
            activity.printLongBuffered("Current list view has no more data, skip!");
            return;
        }

        if (activity.isLoading) {
            activity.printLongBuffered("Current list view is loading, skip!");
            return;
        }

        // The flag and loadState 1 are set before the fetch, so scroll events that arrive while
        // isLoading stays true are skipped.
        activity.isLoading = true;
        activity.recordAdapter.loadState = 1;
        activity.recordAdapter.notifyDataSetChanged();
        activity.fetchCloudRecords();
    }
}
