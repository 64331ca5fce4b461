/*
 * Runs the pairing screen. startPairing shows the pairing status and starts a 60-second countdown,
 * then begins the inherited step chain one second later at step 1. The countdown and the steps run
 * side by side. Whichever ends first (onStepFailed, onFinished or the timeout) clears the shared
 * main handler and zeroes countdownStart, then either shows the failure panel or advances the
 * host. Retry runs the same start again, and the resolve button opens a help dialog whose reset
 * action restarts the host.
 */
package com.elrifen.jni.binding3;

import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elrifen.home.R;
import com.elrifen.jni.async.ChunkedLogger;
import com.elrifen.jni.util.AppUtils;

public class PairingFragment
        extends PairingTask {

    /**
     * A single instance is reused, and each tick re-posts it until time runs out.
     */
    public final CountdownRunnable countdownRunnable = new CountdownRunnable();

    public ConstraintLayout failedLayout;

    /**
     * elapsedRealtime at the countdown start; 0 means stopped or never started, which isTimedOut
     * reports.
     */
    public long countdownStart;

    public TextView statusText;
    public TextView tipsText;

    public PairingDialog helpDialog;

    @Override
    public final boolean isTimedOut() {
        return countdownStart == 0;
    }

    @Override
    public final void onStepFailed(String msg) {
        logChunkList("Countdown stop!");
        ChunkedLogger.mainHandler.removeCallbacksAndMessages(null);
        countdownStart = 0;

        // Posted after the handler is cleared, so that clear cannot remove it; msg is captured by
        // the anonymous runnable.
        ChunkedLogger.runOnMain(new Runnable() {
            @Override
            public void run() {
                showPairingFailed(msg);
            }
        });
    }

    @Override
    public final void onFinished() {
        logChunkList("Countdown stop!");
        ChunkedLogger.mainHandler.removeCallbacksAndMessages(null);
        countdownStart = 0;

        ui.advance();
    }

    public final void startPairing() {
        logChunks("Start pairing ...");
        statusText.setTextColor(AppUtils.getColor(R.color.afColorPrimaryLight));
        statusText.setText(R.string.binding_lock_pairing);

        failedLayout.setVisibility(View.GONE);
        logChunks("Countdown start");
        // The first tip shows the full 60 seconds; CountdownRunnable refreshes it each second
        // after that.
        tipsText.setText(AppUtils.getString(R.string.binding_lock_pairing_countdown_tmpl, 60));

        countdownStart = SystemClock.elapsedRealtime();
        ChunkedLogger.runDelayedOnMain(1000, countdownRunnable);

        // Matches the one-second delay of the stepTask post below, so step 1's recorded start
        // lines up with when it is posted to run.
        stepStartTime = SystemClock.elapsedRealtime() + 1000;
        step = 1;
        ChunkedLogger.runDelayedOnMain(1000, stepTask);
    }

    public final void showPairingFailed(String msg) {
        statusText.setTextColor(AppUtils.getColor(R.color.afColorAccentLight));
        statusText.setText(R.string.binding_lock_pairing_failed);
        failedLayout.setVisibility(View.VISIBLE);

        messageCallback.params = new String[]{ AppUtils.getString(R.string.binding_lock_pairing_failed), msg };
        ChunkedLogger.runOnMain(messageCallback);
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        String did = ui.getLockId();
        lock = deviceManager.getLock(did);

        View root = inflater.inflate(R.layout.fragment_binding_lock_pairing, container, false);

        statusText = root.findViewById(R.id.txt_binding_pairing_status);
        tipsText = root.findViewById(R.id.txt_binding_pairing_tips);

        failedLayout = root.findViewById(R.id.lyt_binding_failed);

        Button failedRetry = root.findViewById(R.id.btn_binding_failed_retry);
        failedRetry.setOnClickListener(new RetryClickListener(this));
        Button failedResolve = root.findViewById(R.id.btn_binding_failed_resolve);
        failedResolve.setOnClickListener(new ShowDialogListener(this));

        helpDialog = new PairingDialog(getActivity(), new ResetClickListener(this));

        startPairing();

        return root;
    }

    private final class CountdownRunnable
            implements Runnable {

        @Override
        public void run() {
            // Example: 2,500 ms after the start remain is 57,500, and ceil shows 58 seconds. At
            // 60,000 ms or more the timeout branch runs.
            long remain = 60000L - (SystemClock.elapsedRealtime() - countdownStart);
            if (remain <= 0) {
                logChunkSeq("Countdown timeout!!!");
                logChunkList("Countdown stop!");
                ChunkedLogger.mainHandler.removeCallbacksAndMessages(null);
                countdownStart = 0;

                // Called directly, unlike onStepFailed, since this tick already runs through
                // runDelayedOnMain.
                showPairingFailed(AppUtils.getString(R.string.error_request_timeout));

            } else {
                int tips = (int) Math.ceil(remain / 1000d);
                tipsText.setText(AppUtils.getString(R.string.binding_lock_pairing_countdown_tmpl, tips));

                ChunkedLogger.runDelayedOnMain(1000, countdownRunnable);
            }
        }
    }
}
