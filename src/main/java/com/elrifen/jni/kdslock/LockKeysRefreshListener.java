/*
 * Handles a pull-to-refresh on the keys screen by hiding the spinner at once and dropping the
 * locally cached key bytes and schedules before asking the activity to check keys again.
 */
package com.elrifen.jni.kdslock;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class LockKeysRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    public final LockKeysActivity activity;

    public LockKeysRefreshListener(LockKeysActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRefresh() {
        activity.refreshLayout.setRefreshing(false);
        // Both caches are nulled before checkKeys, so the new check starts without the earlier
        // local copy.
        activity.localKeyBytes = null;
        activity.lock.setLocalKeySchedules(null);
        activity.checkKeys();
    }
}
