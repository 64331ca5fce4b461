package com.elrifen.jni.inbox;

import com.elrifen.home.ui.inbox.EventMessageActivity;
import com.elrifen.jni.async.ResultCallback;
import com.elrifen.jni.data.DeviceManagerFacade;
import com.elrifen.jni.util.SnackbarUtils;
import com.google.android.material.snackbar.Snackbar;

/**
 * Implementation of {@link ResultCallback} on refreshing
 *
 */
public final class RefreshCallback implements ResultCallback {
    /**
     * Clears the loading flag and the swipe spinner on both outcomes, so a failed refresh never
     * leaves the list locked.
     */
    public final EventMessageActivity activity;

    /**
     * Default constructor
     * @param activity Activity observing event
     */
    public RefreshCallback(EventMessageActivity activity) {
        this.activity = activity;
    }

    /**
     * Overridden method on successfully request
     * @param o void
     */
    @Override
    public final void onSucc(Object o) {
        // Refresh list view on fresh data returned
        activity.adapter.messages = DeviceManagerFacade.getInstance().getEvents2(activity.requestId);
        // The adapter list is swapped wholesale, so a full rebind is needed rather than a per-item
        // change.
        activity.adapter.notifyDataSetChanged();
        // Reset flags and stop loading effect
        activity.loading2 = false;
        // Ending the spinner here pairs with the swipe gesture or refreshTask that started it.
        activity.refreshLayout.setRefreshing(false);
    }

    /**
     * Overridden method on failed request
     * @param o String which is the reason
     */
    @Override
    public final void onFail(Object o) {
        // The failure payload is expected to be a String; any other type throws ClassCastException
        // here.
        String reason = (String) o;
        // Reset flags and stop loading effect
        activity.loading2 = false;
        // Cleared before the snackbar so the list is usable again even if showing the message
        // fails.
        activity.refreshLayout.setRefreshing(false);
        // Show snack bar to alert user
        SnackbarUtils.showMessage(activity.getContentView(), reason, Snackbar.LENGTH_SHORT);
    }
}
