package com.elrifen.jni.devicelist;

import android.view.View;

/**
 * Leaves a shared lock whose key the host deleted.
 */
public final class LockRemoveListener implements View.OnClickListener {
    public final DeviceListAdapter adapter;
    public final int position;

    public LockRemoveListener(DeviceListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        final DeviceListFragment fragment = (DeviceListFragment) adapter.listener;
        fragment.quitSharedLock(position, adapter.guestIndexOf(position));
    }
}
