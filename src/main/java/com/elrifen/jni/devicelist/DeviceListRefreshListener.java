/*
 * Starts a full refresh when the user pulls the list: shows the dialog, stops status polling and
 * registers a RefreshResultCallback. This matches refreshDeviceList(true), except that it does not
 * set the spinner, which the pull gesture already shows.
 */
package com.elrifen.jni.devicelist;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class DeviceListRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final DeviceListFragment fragment;

    public DeviceListRefreshListener(DeviceListFragment f) {
        fragment = f;
    }

    @Override
    public void onRefresh() {
        fragment.progress.showDialog();

        fragment.logChunks("## onRefreshDeviceListStart ... ##");
        fragment.stopQueryStatus();
        fragment.deviceManager.registerListener(new RefreshResultCallback(fragment));
    }
}
