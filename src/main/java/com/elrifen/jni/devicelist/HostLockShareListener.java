package com.elrifen.jni.devicelist;

import android.view.View;
import com.elrifen.home.model.KdsLock;
import com.elrifen.home.ui.family.FamilyMemberToShareActivity;

/**
 * Opens the member picker to share a host lock.
 */
public final class HostLockShareListener implements View.OnClickListener {
    public final DeviceListAdapter adapter;
    public final int position;

    public HostLockShareListener(DeviceListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        final DeviceListFragment fragment = (DeviceListFragment) adapter.listener;
        final KdsLock lock = adapter.hostLocks.get(position);
        fragment.openLockScreen(lock, FamilyMemberToShareActivity.class, false, null);
    }
}
