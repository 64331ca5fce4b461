package com.elrifen.jni.devicelist;

import android.view.View;
import com.elrifen.home.model.KdsLock;
import com.elrifen.home.ui.kdslock.KdsLockMainActivity;

/**
 * Opens the main screen of a host lock.
 */
public final class HostLockCardListener implements View.OnClickListener {
    public final DeviceListAdapter adapter;
    public final int position;

    public HostLockCardListener(DeviceListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        final DeviceListFragment fragment = (DeviceListFragment) adapter.listener;
        final KdsLock lock = adapter.hostLocks.get(position);
        fragment.openLockScreen(lock, KdsLockMainActivity.class, true, false);
    }
}
