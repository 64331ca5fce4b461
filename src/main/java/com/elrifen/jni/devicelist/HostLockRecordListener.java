package com.elrifen.jni.devicelist;

import android.view.View;
import com.elrifen.home.model.KdsLock;
import com.elrifen.home.ui.kdslock.KdsLockRecordsActivity;

/**
 * Opens the records of a host lock.
 */
public final class HostLockRecordListener implements View.OnClickListener {
    public final DeviceListAdapter adapter;
    public final int position;

    public HostLockRecordListener(DeviceListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        final DeviceListFragment fragment = (DeviceListFragment) adapter.listener;
        final KdsLock lock = adapter.hostLocks.get(position);
        fragment.openLockScreen(lock, KdsLockRecordsActivity.class, false, null);
    }
}
