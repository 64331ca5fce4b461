package com.elrifen.home.ui.family;

import android.view.View;

import com.elrifen.jni.helpers.ApiHolder;

/**
 * Forwards a settings tap as onSharedKeySetting with the device position and the row index.
 */
public final class SharedKeySettingClickListener implements View.OnClickListener {
    public final SharedKeyAdapter adapter;

    public SharedKeySettingClickListener(SharedKeyAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // The animation runs before the listener check, so it plays even when the tap is ignored.
        view.startAnimation(ApiHolder.createClickAnimation());
        if (adapter.listener != null) {
            int index = (int) view.getTag();
            // the adapter's listener is the device adapter's per-device handler
            MemberDeviceAdapter.DeviceSharedKeyListener deviceListener = (MemberDeviceAdapter.DeviceSharedKeyListener) adapter.listener;
            MemberDeviceAdapter.KeyActionListener actionListener = deviceListener.this$0.listener;
            // Skipped silently when the device adapter has no action listener.
            if (actionListener != null) {
                actionListener.onSharedKeySetting(deviceListener.devicePosition, index);
            }
        }
    }
}
