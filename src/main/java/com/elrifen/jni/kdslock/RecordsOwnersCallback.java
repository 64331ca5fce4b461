/*
 * Fetches the list of key owners before history records are loaded. On success it refreshes the
 * activity's owner list and then requests cloud records. On failure it ends the loading state and
 * shows the error message.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.model.KeyOwnership;
import com.elrifen.home.ui.kdslock.KdsLockRecordsActivity;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.util.SnackbarUtils;
import com.google.android.material.snackbar.Snackbar;

/**
 * Callback when fetching lock owners
 */
public final class RecordsOwnersCallback extends ResponseHandler<KeyOwnership> {
    public final KdsLockRecordsActivity activity;

    public RecordsOwnersCallback(KdsLockRecordsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSucc(KeyOwnership owner) {
        // The owner list is cleared and refilled in place, so holders of the same list object see
        // the new owners without any extra step.
        activity.keyOwnership.getOwners().clear();
        activity.keyOwnership.getOwners().addAll(owner.getOwners());

        // Cloud records are fetched only after the owners are in place, and never on failure.
        activity.fetchCloudRecords();
    }

    @Override
    public final void onFail(HttpFailure failure) {
        // Both the loading flag and the refresh spinner are reset here, so a later pull-to-refresh
        // can start a new load.
        activity.isLoading = false;
        activity.refreshLayout.setRefreshing(false);
        SnackbarUtils.showMessage(activity.getContentView(), failure.message, Snackbar.LENGTH_SHORT);
    }
}
