package com.elrifen.jni.devicelist;

import android.view.View;
import com.elrifen.home.model.KdsLock;

/**
 * Locks or unlocks a shared lock after the cloud confirms the key is still valid.
 */
public final class LockDetailClickListener implements View.OnClickListener {
    public final DeviceListAdapter adapter;
    public final int position;

    public LockDetailClickListener(DeviceListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        final DeviceListFragment fragment = (DeviceListFragment) adapter.listener;
        final KdsLock lock = adapter.guestLocks.get(adapter.guestIndexOf(position));
        fragment.requestLockAccess(lock);
    }
}
