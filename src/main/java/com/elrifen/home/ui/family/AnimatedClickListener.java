package com.elrifen.home.ui.family;

import android.view.View;

import com.elrifen.jni.helpers.ApiHolder;

/**
 * Plays the click animation and reports a tap on a device's shared-key create icon as
 * onInviteClick.
 */
public final class AnimatedClickListener implements View.OnClickListener {
    public final DeviceListAdapter adapter;

    public AnimatedClickListener(DeviceListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        v.startAnimation(ApiHolder.clickAnimation());
        // The tag must hold the device position set during bind.
        int position = (Integer)v.getTag();
        DeviceListAdapter.DeviceActionListener listener1 = adapter.listener;
        if (listener1 != null) {
            listener1.onInviteClick(position);
        }
    }
}
