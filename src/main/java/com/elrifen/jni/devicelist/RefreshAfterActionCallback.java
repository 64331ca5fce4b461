/*
 * Response handler that hides the fragment's loading helper on either outcome. On failure it shows
 * the failure message in a snackbar; on success it runs a full device list refresh.
 */
package com.elrifen.jni.devicelist;

import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.util.SnackbarUtils;

import com.google.gson.JsonObject;

public final class RefreshAfterActionCallback
        extends ResponseHandler {
    public final DeviceListFragment fragment;

    public RefreshAfterActionCallback(DeviceListFragment owner) {
        fragment = owner;
    }

    @Override
    public void onFail(Object object) {
        final HttpFailure f = (HttpFailure) object;
        fragment.helper.hideLoading();
        SnackbarUtils.showMessage(fragment.rootView, f.message, -1);
    }

    @Override
    public void onSucc(Object result) {
        final JsonObject o = (JsonObject) result;
        fragment.helper.hideLoading();
        // refreshDeviceList(true) goes through RefreshResultCallback, so finishRefresh later
        // restarts polling.
        fragment.refreshDeviceList(true);
    }
}
