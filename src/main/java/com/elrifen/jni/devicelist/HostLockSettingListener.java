package com.elrifen.jni.devicelist;

import android.view.View;
import com.elrifen.home.model.KdsLock;
import com.elrifen.home.ui.kdslock.KdsLockSettingsActivity;

/**
 * Opens the settings of a host lock.
 */
public final class HostLockSettingListener implements View.OnClickListener {
    public final DeviceListAdapter adapter;
    public final int position;

    public HostLockSettingListener(DeviceListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        final DeviceListFragment fragment = (DeviceListFragment) adapter.listener;
        final KdsLock lock = adapter.hostLocks.get(position);
        fragment.openLockScreen(lock, KdsLockSettingsActivity.class, false, null);
    }
}
