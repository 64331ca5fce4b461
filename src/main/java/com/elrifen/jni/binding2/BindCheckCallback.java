/*
 * Handles each result of the bind-check poll started by BindingWaitFragment. The fragment's
 * startTime acts as a running flag: zero means the countdown has stopped, so the result is only
 * logged. While the countdown runs, a failure or any code other than 0 or 7 reposts
 * fragment.checkBindTask after 10 seconds, which forms a polling loop. Code 0 records the returned
 * device id and advances the flow. Code 7 stops the countdown and swaps in the already-bound
 * layout.
 */
package com.elrifen.jni.binding2;

import android.view.View;

import com.elrifen.home.R;
import com.elrifen.home.base.BaseTaskObject;
import com.elrifen.home.model.TripartiteBindCheckResponse;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.util.AppUtils;

public final class BindCheckCallback extends ResponseHandler<TripartiteBindCheckResponse> {

    public final BindingWaitFragment fragment;

    public BindCheckCallback(BindingWaitFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFail(HttpFailure o) {
        LOGI("Request check failed! (%s)", ((HttpFailure) o).message);
        // This check comes before any repost, so once the countdown has stopped the polling loop
        // ends instead of rescheduling.
        if (fragment.startTime == 0) {
            LOGI("Countdown is stoped, timeout!");
        } else {
            trace("Retry to check after %d seconds ...", 10);
            // The delay of 10000 ms is the 10 seconds that the log line reports.
            BaseTaskObject.postTask(10000L, fragment.checkBindTask);
        }
    }

    @Override
    public void onSucc(TripartiteBindCheckResponse o) {
        TripartiteBindCheckResponse response = (TripartiteBindCheckResponse) o;
        LOGI("Request check return code %d", response.getCode());
        if (fragment.startTime == 0) {
            LOGI("Countdown is stoped, timeout!");
        } else {
            switch (response.getCode()) {
                case 0:
                    LOGI("Device is bound successfully!");
                    fragment.stopCountdown();
                    // The device id is stored before nextStep, so the next step can already read
                    // it.
                    fragment.ui.setDeviceId(response.getDeviceID());
                    fragment.ui.nextStep();
                    break;
                // Code 7 means another user has already bound the device. The failed layout is
                // hidden, the bound layout is shown, and polling is not rescheduled.
                case 7:
                    LOGI("Device was bound by other people!");
                    fragment.stopCountdown();
                    fragment.titleText.setText(R.string.binding_gateway_pairing_bound_tips);
                    fragment.statusText.setTextColor(AppUtils.getColor(R.color.afColorAccentLight));
                    fragment.statusText.setText(R.string.binding_gateway_pairing_failed);
                    fragment.failedLayout.setVisibility(View.GONE);
                    fragment.boundLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    trace("Device is binding, retry to check after %d seconds ...", 10);
                    BaseTaskObject.postTask(10000L, fragment.checkBindTask);
            }
        }
    }
}
