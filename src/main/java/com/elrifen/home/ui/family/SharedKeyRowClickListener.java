package com.elrifen.home.ui.family;

import android.view.View;

/**
 * Turns a tap on a shared-key row into onSharedKeyClick on the device list's action listener. It
 * passes the device position and the row index taken from the view tag.
 */
public final class SharedKeyRowClickListener implements View.OnClickListener {
    public final SharedKeyAdapter adapter;

    public SharedKeyRowClickListener(SharedKeyAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // Does nothing when either listener is unset.
        if (adapter.listener != null) {
            int index = (int) view.getTag();
            // the adapter's listener is the device adapter's per-device handler
            DeviceListAdapter.SharedKeyItem deviceListener = (DeviceListAdapter.SharedKeyItem) adapter.listener;
            DeviceListAdapter.DeviceActionListener actionListener = deviceListener.outer.listener;
            if (actionListener != null) {
                actionListener.onSharedKeyClick(deviceListener.position, index);
            }
        }
    }
}
