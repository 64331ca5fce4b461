package com.elrifen.home.ui.family;

import android.view.View;

import com.elrifen.jni.helpers.ApiHolder;

/**
 * Forwards a settings tap as editSharedKey with the device position and the row index.
 */
public final class SharedKeySettingClickListener implements View.OnClickListener {
    public final SharedKeyAdapter adapter;

    public SharedKeySettingClickListener(SharedKeyAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // The animation runs before the listener check, so it plays even when the tap is ignored.
        view.startAnimation(ApiHolder.clickAnimation());
        if (adapter.listener != null) {
            int index = (int) view.getTag();
            // the adapter's listener is the device adapter's per-device handler
            DeviceListAdapter.SharedKeyItem deviceListener = (DeviceListAdapter.SharedKeyItem) adapter.listener;
            DeviceListAdapter.DeviceActionListener actionListener = deviceListener.outer.listener;
            // Skipped silently when the device adapter has no action listener.
            if (actionListener != null) {
                actionListener.editSharedKey(deviceListener.position, index);
            }
        }
    }
}
