/*
 * Waits up to 60 seconds for the phone to connect to the gateway. createView records startTime,
 * starts a one-second countdown tick on the main handler and schedules connectRunnable five
 * seconds later. startTime is the shared running flag: a non-zero value means the countdown is
 * live, and stopCountdown zeroes it and clears pending main-handler work. A timeout shows the
 * connect-failed UI, a SUCCESS result stops the countdown and advances, other codes recheck, and
 * results that arrive after a stop are ignored.
 */
package com.elrifen.jni.binding2;

import android.os.Build;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elrifen.home.R;
import com.elrifen.home.model.APConfigWifiResponseBean;
import com.elrifen.home.model.AlfredError;
import com.elrifen.jni.async.ChunkedLogger;
import com.elrifen.jni.util.AppUtils;

public class WaitConnectingFragment extends BaseGatewayBindingFragment {

    public TextView statusText;
    public TextView countdownText;

    public ConstraintLayout failedLayout;

    public WifiHotspotFailedDialog connectHelper;

    /**
     * Measured on the elapsedRealtime clock; zero means stopped.
     */
    public long startTime;

    public final Runnable countdownTask = new Runnable() {
        public void run() {
            long now = SystemClock.elapsedRealtime();
            long delta = now - startTime;
            if (delta >= 60000L) {
                logChunkList("Countdown timeout!");
                stopCountdown();
                // Passes true below API 29 and false on API 29 and above.
                ui.showConnectFailed(Build.VERSION.SDK_INT >= 29 ? false : true);
                return;
            }
            // Rounds up, so the display never reaches 0 before the timeout. For example, delta
            // 1500 gives 58500/1000 = 58.5, shown as 59; delta 59001 gives 0.999, shown as 1.
            int second = (int) Math.ceil(((double) (60000L - delta)) / 1000.0d);
            countdownText.setText(AppUtils.getString(R.string.binding_gateway_coutdown_tmpl, second));
            // The task reposts itself each second. The chain ends on the timeout return or when
            // stopCountdown clears the handler.
            ChunkedLogger.runDelayedOnMain(1000, countdownTask);
        }
    };

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_binding_gateway_wait_connecting, container, false);

        statusText = rootView.findViewById(R.id.txt_connecting_status);
        countdownText = rootView.findViewById(R.id.txt_wait_connecting_countdown);

        failedLayout = rootView.findViewById(R.id.lyt_binding_gateway_connecting_failed);

        Button restartButton = rootView.findViewById(R.id.btn_connecting_failed_restart);
        restartButton.setOnClickListener(new BindingClickListener(this));

        Button resolveButton = rootView.findViewById(R.id.btn_connecting_failed_resolve);
        resolveButton.setOnClickListener(new ShowDialogClickListener(this));

        connectHelper = new WifiHotspotFailedDialog(getActivity(), this);

        statusText.setTextColor(AppUtils.getColor(R.color.afColorPrimaryLight));
        statusText.setText(R.string.binding_gateway_connecting);
        failedLayout.setVisibility(View.GONE);

        logChunks("Countdown start");
        // Shows 60 right away, because the first tick only runs one second later.
        countdownText.setText(AppUtils.getString(R.string.binding_gateway_coutdown_tmpl, 60));
        startTime = SystemClock.elapsedRealtime();
        ChunkedLogger.runDelayedOnMain(1000, countdownTask);

        // The connection attempt starts five seconds after the screen is built.
        ChunkedLogger.runDelayedOnMain(5000, connectRunnable);

        return rootView;
    }

    @Override
    public final void onDestroyViewSafe() {
        // Stopping when the view is destroyed keeps queued ticks from writing to a destroyed
        // TextView.
        stopCountdown();
    }

    @Override
    public final void onConnectStart() {
        stopCountdown();
        ui.showConnectFailed(true);
    }

    @Override
    public final void onConnectCancel() {
        postConnectCheck();
    }

    @Override
    public final void onConnectSuccess() {
        stopCountdown();
        ui.showConnectFailed(true);
    }

    @Override
    public final void onWifiListError(APConfigWifiResponseBean.Code code, AlfredError alfredError) {
        // A zero startTime means a timeout or earlier result already ended this wait.
        if (startTime == 0) {
            logChunks("Countdown was stopped, skip!");
        } else if (code != APConfigWifiResponseBean.Code.SUCCESS) {
            postConnectCheck();
        } else {
            stopCountdown();
            ui.nextStep();
        }
    }

    public final void stopCountdown() {
        logChunks("Countdown stop");
        // Passing null removes every pending callback and message on mainHandler, including a
        // still-queued connectRunnable and any other work posted to that handler.
        ChunkedLogger.mainHandler.removeCallbacksAndMessages(null);
        startTime = 0;
    }
}
