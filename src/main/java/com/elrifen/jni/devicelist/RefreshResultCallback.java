/*
 * Receives the outcome of a full device list refresh from deviceManager; success and failure both
 * end in finishRefresh, and failure also logs the message and shows it in a snackbar.
 */
package com.elrifen.jni.devicelist;

import com.elrifen.jni.async.ResultCallback;
import com.elrifen.jni.util.SnackbarUtils;

public final class RefreshResultCallback
        implements ResultCallback {
    public final DeviceListFragment fragment;

    public RefreshResultCallback(DeviceListFragment f) {
        fragment = f;
    }

    @Override
    public void onFail(Object anyFail) {
        final String msg = (String) anyFail;

        fragment.logFormatChunkSeq("## onRefreshDeviceListStart failed! (%s)", msg);

        // finishRefresh runs before the snackbar, so the spinner is already gone when the message
        // appears.
        DeviceListFragment.finishRefresh(fragment);
        SnackbarUtils.showMessage(fragment.rootView, msg, 0);
    }

    @Override
    public void onSucc(Object any) {
        final Void v = (Void) any;
        fragment.logChunks("## onRefreshDeviceListStart success");

        DeviceListFragment.finishRefresh(fragment);
    }
}
