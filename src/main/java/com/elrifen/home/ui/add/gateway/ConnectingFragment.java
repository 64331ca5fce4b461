/*
 * Shows a 60-second countdown while the gateway connection is set up. One Handler carries both a
 * one-shot runnable that calls startConnect after a second and a ticker that refreshes the
 * remaining seconds. The ticker sends the user back when time runs out. Connection callbacks, view
 * teardown and the timeout all stop the countdown through cancelCountdown before moving the flow
 * forward or back.
 */
package com.elrifen.home.ui.add.gateway;

import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrifen.home.R;
import com.elrifen.home.util.LogUtil;

public class ConnectingFragment extends AddGatewayFragment {

    /**
     * Posted once, 1000 ms after the view is built, so the connection starts only after the
     * countdown screen is on display.
     */
    private Runnable finishWaitRunnable = new Runnable() {
        @Override
        public void run() {
            startConnect();
        }
    };

    private TextView countdownText;
    private Handler handler;
    private long startTime;
    /**
     * Reschedules itself every second from the view's creation time. For example, when 2300 ms
     * have elapsed, (60000 - 2300) / 1000 = 57.7, which rounds up to 58 seconds shown.
     */
    private Runnable countdownTicker = new Runnable() {
        @Override
        public void run() {
            long elapsed = SystemClock.elapsedRealtime() - startTime;
            // Elapsed time comes from elapsedRealtime, so clock changes on the device do not shift
            // the 60000 ms limit.
            if (elapsed >= 60 * 1000) {
                // Time out
                cancelCountdown();
                gatewayUi.goBack(true);
            } else {
                int new_remains = (int) Math.ceil((60 * 1000 - elapsed) / 1000.);
                countdownText.setText(LogUtil.format(R.string.binding_gateway_coutdown_tmpl, new_remains));
                // The next tick is posted only while time remains, so the chain ends by itself on
                // timeout.
                handler.postDelayed(countdownTicker, 1000);
            }
        }
    };
    private void cancelCountdown() {
        // A null token removes every pending callback and message on this handler, including
        // finishWaitRunnable if it has not run yet.
        handler.removeCallbacksAndMessages(null);
        startTime = 0;
    }

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container) {
        View layout = inflater.inflate(R.layout.fragment_binding_gateway_wait_connecting, container, false);

        countdownText = layout.findViewById(R.id.txt_wait_connecting_countdown);

        handler = new Handler();
        handler.postDelayed(finishWaitRunnable, 1000);
        countdownText.setText(LogUtil.format(R.string.binding_gateway_coutdown_tmpl, 60));
        // Taken after the initial "60" is shown, so the first tick, 1000 ms later, shows 59.
        startTime = SystemClock.elapsedRealtime();
        handler.postDelayed(countdownTicker, 1000);

        return layout;
    }

    @Override
    public final void onDestroyViewing() {
        cancelCountdown();
    }

    @Override
    public final void onConnected() {
        // The countdown is stopped first, so a pending tick cannot send the user back after the
        // flow has already advanced.
        cancelCountdown();
        gatewayUi.goNext();
    }

    @Override
    public final void onConnectAborted() {
        cancelCountdown();
        gatewayUi.goBack(true);
    }

    @Override
    public final void onDisconnectAborted() {
        cancelCountdown();
        gatewayUi.goBack(true);
    }

}
