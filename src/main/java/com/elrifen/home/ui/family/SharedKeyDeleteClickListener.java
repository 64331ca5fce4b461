package com.elrifen.home.ui.family;

import android.view.View;

import com.elrifen.jni.helpers.ApiHolder;

/**
 * Forwards a delete tap as confirmRemoveSharedKey with the device position and the tagged row index.
 */
public final class SharedKeyDeleteClickListener implements View.OnClickListener {
    public final SharedKeyAdapter adapter;

    public SharedKeyDeleteClickListener(SharedKeyAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // The tap animation plays even when no listener is attached.
        view.startAnimation(ApiHolder.clickAnimation());
        if (adapter.listener != null) {
            int index = (int) view.getTag();
            // the adapter's listener is the device adapter's per-device handler
            DeviceListAdapter.SharedKeyItem deviceListener = (DeviceListAdapter.SharedKeyItem) adapter.listener;
            DeviceListAdapter.DeviceActionListener actionListener = deviceListener.outer.listener;
            // Both listener levels must be set, otherwise the tap is dropped.
            if (actionListener != null) {
                actionListener.confirmRemoveSharedKey(deviceListener.position, index);
            }
        }
    }
}
