/*
 * Drives the phone onto a gateway's own WIFI network and opens a socket to it, as the base for the
 * gateway-adding screens. startConnect starts a step machine held in step and retryCount and run
 * by stepRunnable on a Handler: step 1 turns phone WIFI on, step 2 joins the gateway SSID, step 3
 * waits for the link, and step 4 opens the socket. Socket events arrive through the
 * GatewaySocketManager.Listener methods, which reset or retry the machine and then call empty
 * protected hooks that subclasses override. The host activity supplies device ID, SSIDs and token
 * through IAddGatewayUI, and onCreateView must run before startConnect because it creates the
 * Handler.
 */
package com.elrifen.home.ui.add.gateway;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrifen.home.base.BaseFragment;
import com.elrifen.home.base.ResultCallback2;
import com.elrifen.home.core.net.CloudApi;
import com.elrifen.home.core.net.callback.AlfredResponse;
import com.elrifen.home.core.net.callback.NetCallback;
import com.elrifen.home.model.TripartiteBindResponse;
import com.elrifen.home.util.GatewaySocketClient;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.home.util.SnackbarUtil;
import com.elrifen.home.util.WifiUtils;
import com.elrifen.home.widget.LoadingDialog;
import com.google.gson.JsonObject;

public abstract class AddGatewayFragment extends BaseFragment implements GatewaySocketManager.Listener {
    protected View layout;
    protected LoadingDialog loadingDialog;
    protected IAddGatewayUI gatewayUi;
    private Handler handler;

    GatewaySocketManager gatewayManager;
    private int step;
    private int retryCount;

    /**
     * Each run handles one step: it advances with goNextStep, reschedules itself after raising
     * retryCount, or breaks out to onConnectFailed. Because the limits are tested with >, step 1
     * makes 4 tries one second apart before giving up, and step 3 polls 11 times, two seconds
     * apart, for about 22 seconds.
     */
    private Runnable stepRunnable = new Runnable() {
        @Override
        public final void run() {
            new StringBuilder("Handle gateway connection Step").append(step).append(" task ...");
            switch (step) {
                case 1: // Check mobile WIFI enabled?
                    if (retryCount > 3)
                        break;
                    if (WifiUtils.isEnabled())
                        goNextStep();
                    else {
                        try {
                            WifiUtils.getWifiManager().setWifiEnabled(true);
                        } catch (Exception e) {
                        }
                        retryCount += 1;
                        scheduleStep(1000);
                    }
                    return;

                case 2: // Enable gateway WIFI network
                    if (retryCount > 3)
                        break;
                    String currentSsid = WifiUtils.getCurrentSsid();
                    String gatewaySsid = gatewayUi.getGatewaySsid();
                    if (gatewaySsid.equals(currentSsid)) {
                        new StringBuilder("Current WIFI network is enabled with gateway SSID \"").append(gatewaySsid).append("\"");
                        goNextStep();
                    } else {
                        new StringBuilder("Try to enable WIFI network with SSID \"").append(gatewaySsid).append("\" ...");
                        retryCount += 1;
                        // A connect call that returns true gets five seconds before the SSID is
                        // checked again; one that returns false is retried after one second. Both
                        // count toward the same limit of 4 tries.
                        if (WifiUtils.connect(gatewaySsid, WifiUtils.WifiCipherType.WIFICIPHER_NOPASS))
                            scheduleStep(5000);
                        else
                            scheduleStep(1000);
                    }
                    return;

                case 3: // Wait for the WIFI connection
                    if (retryCount > 10)
                        break;
                    if (WifiUtils.isConnected()) {
                        goNextStep();
                    } else {
                        retryCount += 1;
                        scheduleStep(2000);
                    }
                    return;

                case 4: // Create socket connection with gateway
                    // Unlike steps 1 to 3, step is zeroed first, so onConnectFailed takes its
                    // abort branch instead of scheduling yet another retry.
                    if (retryCount > 5) {
                        step = 0;
                        break;
                    }
                    String deviceID = gatewayUi.getDeviceID();
                    GatewaySocketClient client = gatewayManager.client;
                    // If a socket is already open, success goes straight to the listener and host
                    // and port are left untouched.
                    if (client.connected) {
                        if (gatewayManager.listener != null)
                            gatewayManager.listener.onConnectSuccess();
                        return;
                    }
                    client.host = "192.168.200.1";
                    client.port = 8601;
                    // These three device IDs connect through WhitelistedConnectThread and every
                    // other ID through ConnectThread. The run returns without waiting, and a
                    // failure reported while step is still 4 is retried by onConnectFailed.
                    if ("G3B949IBU1BYMWKY".equals(deviceID) || "G3B949CISVSIF3QH".equals(deviceID) || "G3B94994NI8WDZX1".equals(deviceID)) {
                        client.new WhitelistedConnectThread().start();
                    } else {
                        client.new ConnectThread().start();
                    }
                    return;

                default:
                    new StringBuilder("Connection task in an illegal step ").append(step).append("! Should not entered here!");
                    break;
            }

            // Reached only through break, when a step has used up its retries or step holds an
            // unexpected value.
            onConnectFailed();
        }
    };

    /* Schedule job */
    private void goNextStep() {
        // retryCount is reset so that each step gets its own retry budget. The next step runs on a
        // later Handler turn rather than recursively.
        step += 1;
        retryCount = 0;
        handler.post(stepRunnable);
    }

    private void scheduleStep(int delayMillis) {
        handler.postDelayed(stepRunnable, delayMillis);
    }

    protected void onWifiList(int code, JsonObject data) {
    }

    @Override
    public final void onSocketMessage(GatewaySocketResponse response) {
        AppUtils.format("Gateway socket onRecive {response: \"%s\", code: %d}", response.response, response.code);
        // Dispatches on the response name; code and data are passed unchanged to the subclass
        // hooks.
        switch (response.response) {
            case "wifi-list":
                onWifiList(response.code, response.data);
                break;

            case "wifi-config":
                onWifiConfigResult(response.code);
                break;

            default:
                Log.wtf(TAG, "Unknown socket response!");
                break;
        }
    }

    /**
     * An empty device ID fails at once, and since step is not 4 at that point, onConnectFailed
     * ends in onConnectAborted.
     */
    final void startConnect() {
        gatewayManager.listener = this;
        if (TextUtils.isEmpty(gatewayUi.getDeviceID()))
            onConnectFailed();
        else if (gatewayManager.client.connected)
            onConnectSuccess();
        else {
            step = 1;
            retryCount = 0;
            handler.post(stepRunnable);
        }
    }

    /**
     * The gateway SSID is forgotten only when a device ID is set, the same condition startConnect
     * checks before joining that network.
     */
    final void disconnectGateway() {
        gatewayManager.disconnect();
        if (!TextUtils.isEmpty(gatewayUi.getDeviceID()))
            WifiUtils.forgetNetwork(gatewayUi.getGatewaySsid());
    }

    /**
     * The loading dialog is dismissed on both outcomes. On success the token from the response is
     * stored in gatewayUi, and the optional callback learns only success or failure, with null
     * values.
     */
    final void requestBindToken(@Nullable final ResultCallback2<Void, Void> callback) {
        loadingDialog.show();
        CloudApi.INSTANCE.requestTripartiteBind(new NetCallback() {
            @Override
            public final void onFail(Object result) {
                AlfredResponse failResp = (AlfredResponse) result;
                loadingDialog.dismiss();
                SnackbarUtil.show(layout, failResp.msg, Snackbar.LENGTH_SHORT);
                if (callback != null)
                    callback.onFail(null);
            }

            @Override
            public final void onSucc(Object result) {
                TripartiteBindResponse bindResponse = (TripartiteBindResponse) result;
                loadingDialog.dismiss();
                gatewayUi.setToken(bindResponse.getToken());
                if (callback != null)
                    callback.onSucc(null);
            }
        });

    }

    @Override
    public final void onConnectSuccess() {
        step = 0;
        retryCount = 0;
        onConnected();
    }

    @Override
    public final void onConnectFailed() {
        // During socket setup, a failure counts as one retry and step 4 runs again after one
        // second, up to the limit checked in stepRunnable. In any other step, including 0 after
        // that limit, the machine is reset and onConnectAborted is called.
        if (step == 4) {
            retryCount += 1;
            scheduleStep(1000);
        } else {
            step = 0;
            retryCount = 0;
            onConnectAborted();
        }
    }

    @Override
    public final void onDisconnected() {
        // The listener is cleared before the hook, so this fragment gets no further socket events
        // until onResume or startConnect sets it again.
        gatewayManager.listener = null;
        onDisconnectAborted();
    }

    protected void onConnected() {
    }

    protected void onWifiConfigResult(int code) {
    }

    protected void onConnectAborted() {
    }

    protected void onDisconnectAborted() {
    }

    @Override
    public final void onAttach(Context context) {
        // The host activity must implement IAddGatewayUI. It is cast once here and kept, together
        // with a LoadingDialog built on the same context.
        if (!(context instanceof IAddGatewayUI))
            throw new ClassCastException(context.toString() + " must implement IAddGatewayUI");

        gatewayUi = (IAddGatewayUI) context;
        loadingDialog = new LoadingDialog(context);
        super.onAttach(context);
    }

    @Override
    @Nullable
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layout = super.onCreateView(inflater, container, savedInstanceState);

        gatewayManager = GatewaySocketManager.getInstance();
        // stepRunnable posts to this Handler, so startConnect must not be called before this
        // point.
        handler = new Handler();

        // 初始化 Step 变量
        step = 0;
        retryCount = 0;

        return layout;
    }

    @Override
    public final void onResume() {
        super.onResume();

        gatewayManager.listener = this;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Dropping all pending callbacks halts the step machine wherever it is. The listener is
        // cleared only if no other listener has replaced this one in the meantime.
        handler.removeCallbacksAndMessages(null);
        if (gatewayManager.listener == this)
            gatewayManager.listener = null;
    }
}
