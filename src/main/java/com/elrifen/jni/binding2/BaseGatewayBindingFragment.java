/*
 * Shared base for the gateway binding screens. It holds the host activity cast to AddGatewayUI and
 * sends requests to the gateway. It then turns each reply or failure into one of five overridable
 * hooks, chosen by the request's action string. Success and failure reach the same hook: on
 * success the error argument is AlfredError.NONE_ERROR or the parsed response code, and parse
 * failures report Code.ERR_PARSE. onAttach must run before any method that touches ui, because ui
 * stays null until then.
 */
package com.elrifen.jni.binding2;

import android.content.Context;

import com.elrifen.home.model.APConfigWifiHotspotBean;
import com.elrifen.home.model.APConfigWifiResponseBean;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.model.AlfredGateway;
import com.elrifen.home.model.GatewayConfigSetWifiConfigBean;
import com.elrifen.home.model.GatewayConfigWifiListBean;
import com.elrifen.home.ui.add.IAPTransceiverUI;
import com.elrifen.jni.JNIUtils;
import com.elrifen.jni.async.ChunkedLogger;
import com.elrifen.jni.binding.PairingActivity;
import com.elrifen.jni.helpers.TargetRunnable;
import com.elrifen.jni.util.AppUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.util.List;

public abstract class BaseGatewayBindingFragment extends PairingActivity implements
        BindingRestartAlertDialog.Listener,
        GatewayResetDialog.ResetCallback
{
    public static final int    BIND_TOKEN_INDEX = 0;

    public AddGatewayUI  ui;

    /**
     * The hooks below are empty by default. Subclasses override only the ones their step handles,
     * and the rest ignore the outcome.
     */
    public void onBindTokenError(AlfredError error) { }

    public void onWifiConfigError(APConfigWifiResponseBean.Code code) { }

    public void onWifiConnectError(AlfredError error) { }

    public void onWifiListError(APConfigWifiResponseBean.Code code, AlfredError error) { }

    public void onWifiScanError(AlfredError error, String response) { }

    /**
     * Builds the Wi-Fi config from the selection held by ui and sends it over the socket channel
     * under the action "wifi-config". That is the same string onApReady and onConnectFailed switch
     * on. The log line shows asterisks in place of the password and token.
     */
    public final void sendWifiConfig()
    {
        // Send Wi-Fi config.
        showFormattedMessage("Request Wi-Fi config {index: %d, SSID: \"%s\", password: \"%s\", token: \"%s\"} ...",
                ui.getSelectedIndex(),
                ui.getSelectedSsid(),
                "******",
                "******");
        Gson gson = new Gson();
        GatewayConfigSetWifiConfigBean config_bean = new GatewayConfigSetWifiConfigBean(
                ui.getSelectedIndex(),
                ui.getSelectedSsid(),
                ui.getGatewayName(),
                ui.getDeviceAddress()
        );
        connectChannelWithRetry(
                IAPTransceiverUI.Channel.socket,
                "wifi-config",
                gson.toJson(config_bean)
        );
    }

    /**
     * Runs a TargetRunnable bound to this fragment on the main thread one second later.
     */
    public final void postConnectCheck()
    {
        ChunkedLogger.runDelayedOnMain(1000L, new TargetRunnable(this, 11));
    }

    @Override
    public final void onConnectFailed(String action, AlfredError error)
    {
        // Transport failures carry no parsed code, so the list and config hooks receive ERR_PARSE
        // alongside or instead of the error. Unmatched actions are only logged.
        switch (action) {
            case "bind-token":
                onBindTokenError(error);
                break;

            case "wifi-list":
                onWifiListError(APConfigWifiResponseBean.Code.ERR_PARSE, error);
                break;

            case "wifi-scan":
                onWifiScanError(error, null);
                break;

            case "wifi-config":
                onWifiConfigError(APConfigWifiResponseBean.Code.ERR_PARSE);
                break;

            case "wifi-connect":
                onWifiConnectError(error);
                break;

            default:
                showMessage("Unknown response!!!");
                break;
        }
    }

    @Override
    public final void onApReady(String action, String response)
    {
        switch (action) {
            case "bind-token":
                onBindTokenError(AlfredError.NONE_ERROR);
                break;

            case "wifi-list":
                try {
                    Gson printer = new GsonBuilder().setPrettyPrinting().create();

                    Gson parser = new Gson();
                    // Two-stage parse: the outer bean's result is itself JSON. It is parsed again
                    // into the list bean, whose convert yields the hotspots.
                    APConfigWifiResponseBean response_bean = parser.fromJson(response, APConfigWifiResponseBean.class);
                    if (response_bean == null || response_bean.getResult() == null)
                        throw new JsonSyntaxException(AppUtils.format("Json parse to %s failed!!!",
                                APConfigWifiResponseBean.class.getSimpleName()));
                    List<APConfigWifiHotspotBean> hotspots = parser.fromJson(
                            response_bean.getResult(),
                            GatewayConfigWifiListBean.class
                    ).convert();
                    showFormattedMessage("We got %d hotspots: %s", hotspots.size(), printer.toJson(response_bean.getResult()));

                    // Hotspots reach ui before the hook runs, so the hook can rely on them. Any
                    // exception above, including a null from the inner parse, ends in the catch
                    // with ERR_PARSE and INTERNAL_ERROR.
                    ui.setHotspots(hotspots);
                    onWifiListError(response_bean.getCode(), AlfredError.NONE_ERROR);
                }
                catch (Exception e) {
                    showFormattedMessage("APConfig response parse from json for \"%s\" failed!!!",
                            "wifi-list");
                    onWifiListError(APConfigWifiResponseBean.Code.ERR_PARSE, AlfredError.INTERNAL_ERROR);
                }
                break;

            case "wifi-scan":
                onWifiScanError(AlfredError.NONE_ERROR, response);
                break;

            case "wifi-config":
                try {
                    Gson parser = new Gson();
                    APConfigWifiResponseBean response_bean = parser.fromJson(response, APConfigWifiResponseBean.class);
                    // Only JsonSyntaxException is caught here; a null response bean is turned into
                    // one so it reaches the catch below and reports ERR_PARSE.
                    if (response_bean == null)
                        throw new JsonSyntaxException(AppUtils.format("Json parse to %s failed!!!",
                                APConfigWifiResponseBean.class.getSimpleName()));
                    onWifiConfigError(response_bean.getCode());
                }
                catch (JsonSyntaxException e) {
                    showFormattedMessage("APConfig response parse from json for \"%s\" failed!!!",
                            "wifi-config");
                    onWifiConfigError(APConfigWifiResponseBean.Code.ERR_PARSE);
                }
                break;

            case "wifi-connect":
                onWifiConnectError(AlfredError.NONE_ERROR);
                break;

            default:
                showMessage("Unknown response!!!");
                break;
        }
    }

    @Override
    public final void onAttach(Context context)
    {
        // Fails fast with ClassCastException if the host does not implement AddGatewayUI. ui is
        // assigned before super.onAttach runs.
        if (!(context instanceof AddGatewayUI)) {
            throw new ClassCastException(context.toString()
                    + " must implement IAddGatewayUI");
        }
        ui = (AddGatewayUI)context;

        super.onAttach(context);
    }

    public final Runnable connectRunnable = new Runnable() {
        @Override
        public final void run()
        {
            // The gateway kind is derived from the device MAC. WB2 opens a plain socket; every
            // other kind opens a hybrid connection using a key turned to ASCII from the bytes
            // JNIUtils returns.
            AlfredGateway gateway = AlfredGateway.valueFrom(ui.getDeviceMac());
            if (gateway == AlfredGateway.WB2) {
                connectSocket(ui.getDeviceName());
            }
            else {
                String key = AppUtils.bytesToAscii(JNIUtils.getSSHKey());
                connectHybrid(ui.getDeviceName(), key);
            }
        }
    };
}
