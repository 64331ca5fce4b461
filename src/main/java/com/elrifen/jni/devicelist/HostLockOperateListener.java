package com.elrifen.jni.devicelist;

import android.view.View;
import com.elrifen.home.model.KdsLock;

/**
 * Locks or unlocks a host lock.
 */
public final class HostLockOperateListener implements View.OnClickListener {
    public final DeviceListAdapter adapter;
    public final int position;

    public HostLockOperateListener(DeviceListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        final DeviceListFragment fragment = (DeviceListFragment) adapter.listener;
        final KdsLock lock = adapter.hostLocks.get(position);
        fragment.operateLock(lock, null);
    }
}
