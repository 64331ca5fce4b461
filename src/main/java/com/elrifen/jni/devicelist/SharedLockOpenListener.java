package com.elrifen.jni.devicelist;

import android.view.View;
import com.elrifen.home.model.KdsLock;
import com.elrifen.home.ui.kdslock.KdsLockMainActivity;

/**
 * Opens the main screen of a shared (guest) lock.
 */
public final class SharedLockOpenListener implements View.OnClickListener {
    public final DeviceListAdapter adapter;
    public final int position;

    public SharedLockOpenListener(DeviceListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        final DeviceListFragment fragment = (DeviceListFragment) adapter.listener;
        final KdsLock lock = adapter.guestLocks.get(adapter.guestIndexOf(position));
        fragment.openLockScreen(lock, KdsLockMainActivity.class, true, true);
    }
}
