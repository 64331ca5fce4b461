package com.elrifen.jni.inbox;

import com.elrifen.jni.async.ResultCallback;
import com.elrifen.jni.util.SnackbarUtils;
import com.google.android.material.snackbar.Snackbar;

/**
 * Implementation of {@link ResultCallback} on loading devices
 *
 */
public final class InboxDataCallback implements ResultCallback {
    /**
     * Holds the fragment whose adapter and refresh layout are updated on either result.
     */
    public final InboxFragment fragment;

    /**
     * Default constructor
     * @param fragment Fragment observing event
     */
    public InboxDataCallback(InboxFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Overridden method on successfully request
     * @param o void
     */
    @Override
    public final void onSucc(Object o) {
        // Refresh list view on fresh data returned
        fragment.adapter.groups = InboxFragment.buildEventGroups();
        // The groups map is replaced, so the whole list is rebound.
        fragment.adapter.notifyDataSetChanged();
        // Stop loading effect
        fragment.refreshLayout.setRefreshing(false);
    }

    /**
     * Overridden method on failed request
     * @param o String which is the reason
     */
    @Override
    public final void onFail(Object o) {
        // Only the spinner is stopped; the previous groups stay on screen.
        String reason = (String) o;
        // Stop loading effect
        fragment.refreshLayout.setRefreshing(false);
        // Show snack bar to alert user
        SnackbarUtils.showMessage(fragment.getView(), reason, Snackbar.LENGTH_SHORT);
    }
}
