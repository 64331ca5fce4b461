/*
 * Posted by updateOperateButton for status 4: loops the connection_s Lottie animation without end
 * on the holder's animation view and hides the operate button while it plays, until HideAnimation
 * restores it.
 */
package com.elrifen.jni.devicelist;

import android.view.View;

import com.airbnb.lottie.LottieDrawable;
import com.elrifen.home.R;

public final class ShowConnectionAnimation implements Runnable {
    public final DeviceListAdapter.DeviceHolder holder;

    public ShowConnectionAnimation(DeviceListAdapter.DeviceHolder holder) {
        super();
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.animationView.setRepeatCount(LottieDrawable.INFINITE);
        holder.animationView.setAnimation(R.raw.connection_s);
        holder.animationView.playAnimation();
        holder.animationView.setVisibility(View.VISIBLE);
        holder.operateButton.setVisibility(View.GONE);
    }
}
