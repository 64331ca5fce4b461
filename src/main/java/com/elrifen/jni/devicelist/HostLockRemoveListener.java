package com.elrifen.jni.devicelist;

import android.view.View;
import com.elrifen.home.model.KdsLock;
import com.elrifen.jni.data.DeviceManagerFacade;

/**
 * Drops a host lock that is gone from the cloud from the local list.
 */
public final class HostLockRemoveListener implements View.OnClickListener {
    public final DeviceListAdapter adapter;
    public final int position;

    public HostLockRemoveListener(DeviceListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        final KdsLock lock = adapter.hostLocks.get(position);
        DeviceManagerFacade.getInstance().removeLock(lock.getDid());
        adapter.notifyDataSetChanged();
    }
}
