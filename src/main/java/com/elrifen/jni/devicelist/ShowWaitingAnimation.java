/*
 * Posted by onBindViewHolder when a lock's detail flag is 1: loops the waiting Lottie animation
 * without end in place of the operate button, which HideAnimation restores when a later bind finds
 * it gone.
 */
package com.elrifen.jni.devicelist;

import android.view.View;

import com.airbnb.lottie.LottieDrawable;
import com.elrifen.home.R;

public final class ShowWaitingAnimation implements Runnable {
    public final DeviceListAdapter.DeviceHolder holder;

    public ShowWaitingAnimation(DeviceListAdapter.DeviceHolder holder) {
        super();
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.animationView.setRepeatCount(LottieDrawable.INFINITE);
        holder.animationView.setAnimation(R.raw.waiting);
        holder.animationView.playAnimation();
        holder.animationView.setVisibility(View.VISIBLE);
        holder.operateButton.setVisibility(View.GONE);
    }
}
