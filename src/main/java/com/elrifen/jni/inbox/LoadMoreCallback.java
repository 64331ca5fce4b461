package com.elrifen.jni.inbox;

import com.elrifen.home.ui.inbox.EventMessageActivity;
import com.elrifen.jni.async.ResultCallback;
import com.elrifen.jni.data.DeviceManagerFacade;
import com.elrifen.jni.util.SnackbarUtils;
import com.google.android.material.snackbar.Snackbar;

/**
 * Implementation of {@link ResultCallback} on loading more
 *
 */
public final class LoadMoreCallback implements ResultCallback {
    /**
     * Restores the loading flag and footer state after a page request, whichever way it ends.
     */
    public final EventMessageActivity activity;

    /**
     * Default constructor
     * @param activity Activity observing event
     */
    public LoadMoreCallback(EventMessageActivity activity) {
        this.activity = activity;
    }

    /**
     * Overridden method on successfully request
     * @param o Boolean which is true when no more data remains
     */
    @Override
    public final void onSucc(Object o) {
        // The payload must be a non-null Boolean; null throws on unboxing. True means nothing is
        // left to load.
        boolean hasMore = (Boolean) o;
        // Reset flags and stop loading effect
        activity.loading2 = false;
        // Also stops a swipe spinner, since load-more and refresh share one loading flag.
        activity.refreshLayout.setRefreshing(false);
        // Refresh list view on fresh data returned
        activity.adapter.messages = DeviceManagerFacade.getInstance().getEvents2(activity.requestId);
        // Footer 2 shows the end marker and blocks further load-more; 0 hides the footer so
        // scrolling can ask again.
        activity.adapter.footerState = hasMore ? 2 : 0;
        activity.adapter.notifyDataSetChanged();
    }

    /**
     * Overridden method on failed request
     * @param o String which is the reason
     */
    @Override
    public final void onFail(Object o) {
        // The failure payload is expected to be a String reason.
        String reason = (String) o;
        // Reset flags and stop loading effect
        activity.loading2 = false;
        // Footer goes back to 0 so the next scroll to the bottom retries the same page.
        activity.refreshLayout.setRefreshing(false);
        // Reset footer state
        activity.adapter.footerState = 0;
        // Show snack bar to alert user
        SnackbarUtils.showMessage(activity.getContentView(), reason, Snackbar.LENGTH_SHORT);
    }
}
