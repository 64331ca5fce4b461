package com.elrifen.jni.devicelist;

import android.view.View;

/**
 * Leaves a shared lock that is no longer available.
 */
public final class LockPositionSecondaryListener implements View.OnClickListener {
    public final DeviceListAdapter adapter;
    public final int position;

    public LockPositionSecondaryListener(DeviceListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        final DeviceListFragment fragment = (DeviceListFragment) adapter.listener;
        fragment.quitSharedLock(position, adapter.guestIndexOf(position));
    }
}
