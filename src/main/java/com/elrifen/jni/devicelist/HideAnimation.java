/*
 * Restores a holder's operate button and takes its animation view away: repeat count reset to
 * zero, the view's animation cleared and the view hidden, undoing any of the show tasks.
 */
package com.elrifen.jni.devicelist;

import android.view.View;

public final class HideAnimation implements Runnable {
    public final DeviceListAdapter.DeviceHolder holder;
    public HideAnimation(DeviceListAdapter.DeviceHolder holder) {
        super();
        this.holder = holder;
    }
    @Override
    public void run() {
        holder.operateButton.setVisibility(View.VISIBLE);
        holder.animationView.setRepeatCount(0);
        holder.animationView.clearAnimation();
        holder.animationView.setVisibility(View.GONE);
    }
}
