/*
 * Plays a lock's close animation on a holder's animation view and hides its operate button in its
 * place. DeviceListAdapter.updateOperateButton fills params with a repeat count and a raw
 * resource, then posts this task with runOnUiThread.
 */
package com.elrifen.jni.devicelist;

import android.view.View;

import com.elrifen.jni.async.ParamRunnable2;

public final class CloseAnimationTask extends ParamRunnable2<Integer> {
    public final DeviceListAdapter.DeviceHolder holder;
    public CloseAnimationTask(DeviceListAdapter.DeviceHolder holder) {
        super();
        this.holder = holder;
    }
    // values: repeat count, animation resource
    @Override
    public final void execute(Integer... values) {
        holder.animationView.setRepeatCount(values[0]);
        holder.animationView.setAnimation(values[1]);
        holder.animationView.playAnimation();
        holder.animationView.setVisibility(View.VISIBLE);
        holder.operateButton.setVisibility(View.GONE);
    }
}
