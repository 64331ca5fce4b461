package com.elrifen.home.ui.family;

import android.view.View;

import com.elrifen.jni.helpers.ApiHolder;

/**
 * Forwards a delete tap as onSharedKeyDelete with the device position and the tagged row index.
 */
public final class SharedKeyDeleteClickListener implements View.OnClickListener {
    public final SharedKeyAdapter adapter;

    public SharedKeyDeleteClickListener(SharedKeyAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // The tap animation plays even when no listener is attached.
        view.startAnimation(ApiHolder.createClickAnimation());
        if (adapter.listener != null) {
            int index = (int) view.getTag();
            // the adapter's listener is the device adapter's per-device handler
            MemberDeviceAdapter.DeviceSharedKeyListener deviceListener = (MemberDeviceAdapter.DeviceSharedKeyListener) adapter.listener;
            MemberDeviceAdapter.KeyActionListener actionListener = deviceListener.this$0.listener;
            // Both listener levels must be set, otherwise the tap is dropped.
            if (actionListener != null) {
                actionListener.onSharedKeyDelete(deviceListener.devicePosition, index);
            }
        }
    }
}
