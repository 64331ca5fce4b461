/*
 * Applies the reply to the shared key list refresh and stops the refresh spinner on both outcomes;
 * a failure shows the server message in a snackbar.
 */
package com.elrifen.jni.sharedkeys;

import com.elrifen.home.model.SharedKeyOwnership;
import com.elrifen.home.ui.sharedkey.SharedKeysActivity;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.util.SnackbarUtils;

public final class SharedKeysListCallback extends ResponseHandler<SharedKeyOwnership> {

    public final SharedKeysActivity activity;

    public SharedKeysListCallback(SharedKeysActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFail(HttpFailure failure) {
        activity.refreshLayout.setRefreshing(false);
        SnackbarUtils.showMessage(activity.rootView, failure.message, -1);
    }

    @Override
    public void onSucc(SharedKeyOwnership ownership) {
        // The owner list object is kept and only its contents are swapped, then the owner count
        // and the adapter are refreshed from it.
        activity.ownership.getOwners().clear();
        activity.ownership.getOwners().addAll(ownership.getOwners());
        activity.updateOwnerCount(activity.ownership.getOwners().size());
        activity.adapter.notifyDataSetChanged();
        activity.refreshLayout.setRefreshing(false);
    }
}
