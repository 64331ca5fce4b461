/*
 * Runs the pairing screen that sends the home WIFI credentials to the gateway and then waits for
 * confirmation. createContentView starts pairing: a 120-second countdown begins and, one second
 * later, the base class connection machine. Once the socket is up, sendConfigRunnable sends a
 * wifi-config request until the gateway answers with code 0. The fragment then disconnects and
 * polls every 10 seconds, either the cloud bind check or, when the ComeForNetwork argument is set,
 * the gateway details. All timers share one Handler, and startTime doubles as a running flag:
 * stopCountdown clears every pending task and sets it to 0, after which late replies are ignored.
 */
package com.elrifen.home.ui.add.gateway;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elrifen.home.R;
import com.elrifen.home.business.repository.LockRepository;
import com.elrifen.home.core.net.CloudApi;
import com.elrifen.home.core.net.callback.AlfredResponse;
import com.elrifen.home.core.net.callback.NetCallback;
import com.elrifen.home.event.DeviceDetailsEvent;
import com.elrifen.home.model.Gateway;
import com.elrifen.home.model.TripartiteBindCheckResponse;
import com.elrifen.home.util.LogUtil;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BindingFragment extends AddGatewayFragment {
    TextView tipsText;
    TextView statusText;

    /**
     * This Handler is separate from the private one in AddGatewayFragment, so clearing it never
     * touches the base class step machine. It carries the countdown, connect, config, check and
     * details tasks.
     */
    Handler handler;

    ConstraintLayout failedLayout;
    ConstraintLayout boundLayout;

    private TextView countdownText;
    private BindingSolveDialog solveDialog;
    /**
     * Holds elapsedRealtime at countdown start, or 0 once the countdown is stopped; the check and
     * details handlers test it to decide whether to keep polling.
     */
    long startTime;

    private boolean finished;

    public BindingFragment() {
    }

    private void showPairingState() {
        tipsText.setText(R.string.binding_gateway_pairing_tips);
        statusText.setTextColor(LogUtil.getColor(R.color.afColorPrimaryLight));
        statusText.setText(R.string.binding_gateway_pairing);
        failedLayout.setVisibility(View.GONE);
        boundLayout.setVisibility(View.GONE);
    }

    private void showFailedState() {
        tipsText.setText(R.string.binding_gateway_pairing_tips);
        statusText.setTextColor(LogUtil.getColor(R.color.afColorAccentLight));
        statusText.setText(R.string.binding_gateway_pairing_failed);
        failedLayout.setVisibility(View.VISIBLE);
        boundLayout.setVisibility(View.GONE);
    }

    private void startPairing() {
        showPairingState();
        startCountdown();
        // The connection starts one second after the countdown, on this fragment's Handler.
        handler.postDelayed(connectRunnable, 1000);
    }

    private Runnable countdownRunnable = new Runnable() {
        @Override
        public final void run() {
            long currentTime = SystemClock.elapsedRealtime();
            // Remaining whole seconds round up. After 1000 ms the text shows 119, after 119500 ms
            // it shows 1, and at 120000 ms the timeout branch fails the pairing.
            long elapsedTime = currentTime - startTime;
            final long totalWaitTime = 120 * 1000;
            if (elapsedTime >= totalWaitTime) {
                // Timeout
                stopCountdown();
                showFailedState();
            } else {
                double leftTime = Math.ceil((totalWaitTime - elapsedTime) / 1000.0);
                countdownText.setText(LogUtil.getString(R.string.binding_gateway_coutdown_tmpl, (int) leftTime));
                handler.postDelayed(countdownRunnable, 1000);
            }
        }
    };

    private void startCountdown() {
        // Shows the full 120 seconds right away, because the first tick comes only after one
        // second.
        countdownText.setText(LogUtil.getString(R.string.binding_gateway_coutdown_tmpl, 2 * 60));
        startTime = SystemClock.elapsedRealtime();
        handler.postDelayed(countdownRunnable, 1000);
    }

    final void stopCountdown() {
        // Removing every callback, not only the countdown, also cancels any pending connect,
        // config, check or details task. This is what ends polling after a timeout or a final
        // result.
        handler.removeCallbacksAndMessages(null);
        startTime = 0;
    }

    private Runnable connectRunnable = new Runnable() {
        @Override
        public final void run() {
            startConnect();
        }
    };

    private Runnable sendConfigRunnable = new Runnable() {
        @Override
        public final void run() {
            // reconfig is true only when the ComeForNetwork argument is set. It is sent to the
            // gateway and also selects the polling path in onWifiConfigResult.
            boolean reconfig = false;
            Bundle args = getArguments();
            if (args != null)
                reconfig = args.getBoolean("ComeForNetwork");

            String ssid = gatewayUi.getWifiSsid();
            String password = gatewayUi.getWifiPassword();
            String token = gatewayUi.getToken();

            // The log masks the password and token, while the request built by Gson carries their
            // real values.
            LogUtil.format("Request WIFI config {SSID: \"%s\", password: \"%s\", token: \"%s\", reconfig: %s}...",
                    ssid, "******", "******", reconfig);
            gatewayManager.send(new Gson().toJson(new GatewaySocketRequest("wifi-config", ssid, password, token, reconfig)));
        }
    };

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container) {
        View popupView = inflater.inflate(R.layout.fragment_binding_gateway_wait_binding, container, false);

        tipsText = (TextView) popupView.findViewById(R.id.txt_binding_tips_1);
        statusText = (TextView) popupView.findViewById(R.id.txt_binding_pairing_status);
        countdownText = (TextView) popupView.findViewById(R.id.txt_wait_binding_countdown);

        failedLayout = (ConstraintLayout) popupView.findViewById(R.id.lyt_binding_failed);
        ((Button) popupView.findViewById(R.id.btn_binding_failed_retry)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying restarts the countdown and calls startConnect again after one second.
                startPairing();
            }
        });
        ((Button) popupView.findViewById(R.id.btn_binding_failed_solve)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                solveDialog.show();
            }
        });

        solveDialog = new BindingSolveDialog(getActivity(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gatewayUi.goConfigNetwork(Boolean.TRUE);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gatewayUi.restart();
                    }
                });

        boundLayout = (ConstraintLayout) popupView.findViewById(R.id.lyt_binding_bound);
        ((Button) popupView.findViewById(R.id.btn_binding_bound_restart)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gatewayUi.restart();
            }
        });

        handler = new Handler();

        // finished is reset before pairing starts, so reported disconnects are treated as failures
        // again.
        finished = false;
        startPairing();

        // Registration pairs with the unregister in onStopping; onEvDeviceGotDetails depends on it
        // for the reconfig path.
        EventBus.getDefault().register(this);

        return popupView;
    }

    @Override
    public final void onStopping() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public final void onConnected() {
        final int delayMillis = 1000;
        handler.postDelayed(sendConfigRunnable, delayMillis);
    }

    @Override
    protected final void onConnectAborted() {
        // stopCountdown runs first because it clears the Handler; posting the failed state
        // afterwards keeps that post from being removed.
        stopCountdown();
        handler.post(new Runnable() {
            @Override
            public void run() {
                showFailedState();
            }
        });
    }

    @Override
    protected final void onDisconnectAborted() {
        // After a successful config, onWifiConfigResult disconnects on purpose, so a disconnect
        // reported once finished is set is not shown as a failure.
        if (finished)
            return;

        stopCountdown();
        handler.post(new Runnable() {
            @Override
            public void run() {
                showFailedState();
            }
        });
    }

    @Override
    protected final void onWifiConfigResult(int code) {
        // Any non-zero code resends the same config one second later. Only the countdown limits
        // this, because its timeout clears the pending resend.
        if (code != 0) {
            final int delayMillis = 1000;
            handler.postDelayed(sendConfigRunnable, delayMillis);
        } else {
            finished = true;
            disconnectGateway();

            boolean reconfig = false;
            Bundle args = getArguments();
            if (args != null)
                reconfig = args.getBoolean("ComeForNetwork");
            // Reconfiguring polls the gateway details, and a new binding polls the cloud with the
            // token. Both wait 10 seconds before the first poll.
            if (reconfig) {
                final int delayMillis = 10000;
                handler.postDelayed(fetchDetailsRunnable, delayMillis);
            } else {
                final int delayMillis = 10000;
                handler.postDelayed(checkRunnable, delayMillis);
            }
        }
    }

    Runnable checkRunnable = new Runnable() {
        @Override
        public final void run() {
            // Asks the cloud about the stored token. A failed request, or a code other than 0 or
            // 7, schedules another try 10 seconds later while the countdown still runs.
            CloudApi.INSTANCE.checkTripartiteBind(gatewayUi.getToken(), new NetCallback() {
                @Override
                public final void onFail(Object result) {
                    AlfredResponse failResp = (AlfredResponse) result;
                    new StringBuilder("Request check failed!(").append(failResp.msg).append(")");
                    if (startTime == 0) {
                        // The countdown has been stopped: nothing more to do
                    } else {
                        final int delayMillis = 10000;
                        handler.postDelayed(checkRunnable, delayMillis);
                    }
                }

                @Override
                public final void onSucc(Object result) {
                    TripartiteBindCheckResponse checkResp = (TripartiteBindCheckResponse) result;
                    if (startTime == 0) {
                        // The countdown has been stopped: nothing more to do
                    } else {
                        // Code 0 stores the returned device ID and moves the host on. Code 7 stops
                        // polling and shows boundLayout with the bound tips instead of
                        // failedLayout.
                        switch (checkResp.getCode()) {
                            case 0:
                                stopCountdown();

                                gatewayUi.setDeviceID(checkResp.getDeviceID());
                                gatewayUi.nextStep();
                                break;

                            case 7:
                                stopCountdown();
                                tipsText.setText(R.string.binding_gateway_pairing_bound_tips);
                                statusText.setTextColor(LogUtil.getColor(R.color.afColorAccentLight));
                                statusText.setText(R.string.binding_gateway_pairing_failed);
                                failedLayout.setVisibility(View.GONE);
                                boundLayout.setVisibility(View.VISIBLE);
                                break;

                            default:
                                final int delayMillis = 10000;
                                handler.postDelayed(checkRunnable, delayMillis);
                                break;
                        }
                    }
                }
            });
        }
    };

    private Runnable fetchDetailsRunnable = new Runnable() {
        @Override
        public final void run() {
            // A missing gateway for the stored device ID fails pairing at once. Otherwise
            // fetchDetails is called, and onEvDeviceGotDetails watches for the result.
            Gateway gateway = LockRepository.getInstance().getGateway(gatewayUi.getDeviceID());
            if (gateway == null) {
                LogUtil.format("Invalid gateway deviceID %s", gatewayUi.getDeviceID());
                stopCountdown();
                showFailedState();
            } else {
                gateway.fetchDetails();
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvDeviceGotDetails(final DeviceDetailsEvent e) {
        // Events for other devices are skipped. For this device, a gateway status of 2 ends the
        // wait and moves on; any other status polls again after 10 seconds, while the countdown
        // still bounds the total wait.
        if (!e.deviceID.equals(gatewayUi.getDeviceID())) return;
        // The countdown has been stopped: nothing more to do
        if (startTime == 0) return;

        Gateway gateway = LockRepository.getInstance().getGateway(gatewayUi.getDeviceID());
        if (gateway == null) {
            LogUtil.format("Invalid gateway deviceID %s", gatewayUi.getDeviceID());
            stopCountdown();
            showFailedState();
        } else {
            if (gateway.getStatus() == 2) {
                stopCountdown();

                gatewayUi.nextStep();
            } else {
                final int delayMillis = 10000;
                handler.postDelayed(fetchDetailsRunnable, delayMillis);
            }
        }
    }
}
