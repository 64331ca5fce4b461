/*
 * Drives the binding wait screen, which runs a 180-second countdown while Wi-Fi settings are
 * pushed to the gateway and the cloud is then asked whether the gateway bound. If a socket is
 * available, it sends the config directly. Otherwise it works over SSH in four steps: it scans for
 * the selected SSID, picks the strongest matching access point and its encryption, sends a bind
 * token, and finally runs the Wi-Fi connect command. Overridden channel callbacks move the flow
 * forward, sharing the socketReady and configSent flags. All timers run on ChunkedLogger's main
 * handler, and every failure path ends in onBindFailed.
 */
package com.elrifen.jni.binding2;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elrifen.home.R;
import com.elrifen.home.model.APConfigWifiResponseBean;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.ui.add.IAPTransceiverUI;
import com.elrifen.jni.async.ChunkedLogger;
import com.elrifen.jni.async.ParamRunnable2;
import com.elrifen.jni.cloudapi.ApiClient;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.util.AppUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class BindingWaitFragment extends BaseGatewayBindingFragment {

    public TextView titleText;
    public TextView statusText, countdownText;
    public ConstraintLayout failedLayout, boundLayout;
    public BindingFailedAlertDialog helpDialog;
    /**
     * Set from elapsedRealtime when the countdown starts; stopCountdown resets it to 0, which
     * marks the countdown as stopped.
     */
    public long startTime;

    /**
     * socketReady is set once a config delivery path has started; configSent is set once delivery
     * succeeded or is assumed to have succeeded.
     */
    public boolean socketReady, configSent;

    @Override
    public final void onConnectStart() {
        // Reaching this callback is treated as a binding failure.
        onBindFailed();
    }

    @Override
    public final void onConnectCancel() {
        // With a socket channel available, the config is sent directly; otherwise the SSH path
        // begins with a Wi-Fi scan.
        if(isChannelConnected(IAPTransceiverUI.Channel.socket) || isSocketMode()) {
            sendWifiConfig();
            socketReady = true;
        }else{
            // Each backslash becomes four, and quotes, dollar signs, brackets and backticks each
            // get a backslash, so the SSID reaches grep -w as literal text inside the
            // double-quoted argument; the grep keeps one line before and three lines after each
            // match.
            String cmd = AppUtils.format("iwinfo wlan0 scan | grep -A3 -B1 -w \"%s\"",
                    ui.getSelectedSsid().replace("\\", "\\\\\\\\").replace("\"", "\\\"").replace("$", "\\$").replace("[", "\\[")
                    .replace("]", "\\]").replace("`", "\\`"));
            logChunks(cmd);
            connectChannel(IAPTransceiverUI.Channel.ssh, "wifi-scan", cmd);
        }
    }

    @Override
    public final void onConnectSuccess() {
        // Once a config path has started, losing this connection counts as delivery. The device's
        // Wi-Fi is then reconnected and the bind check is scheduled.
        if(socketReady) {
            if (configSent)
                logChunkList("AP was disconnected, but it is expected to happen, skip!");
            else {
                logChunkList("AP was disconnected, but request was sent already, we think it is success");
                configSent = true;
            }
            connectWifi(ui.getDeviceName());
            // The guard keeps the bind check from being queued twice when both disconnect
            // callbacks fire.
            if (!ChunkedLogger.mainHandler.hasCallbacks(checkBindTask)) {
                ChunkedLogger.runDelayedOnMain(10000L, checkBindTask);
            }
        }else{
            onBindFailed();
        }
    }

    @Override
    public final void onChannelReady(IAPTransceiverUI.Channel channel) {
        // Same handling as onConnectSuccess, but for the SSH channel dropping.
        if(socketReady) {
            if (configSent)
                logChunkList("ssh connection was down, but it is expected to happen, skip!");
            else {
                logChunkList("ssh connection was down, but request was sent already, we think it is success");
                configSent = true;
            }
            connectWifi(ui.getDeviceName());
            if (!ChunkedLogger.mainHandler.hasCallbacks(checkBindTask)) {
                ChunkedLogger.runDelayedOnMain(10000L, checkBindTask);
            }
        } else {
            onBindFailed();
        }
    }

    @Override
    public final void onWifiConfigError(APConfigWifiResponseBean.Code code) {
        // Responses that arrive after stopCountdown are ignored, so a late result cannot restart a
        // flow that has already failed.
        if(startTime == 0){
            logChunkList("Countdown was stopped, skip!");
            return;
        }
        if (code == APConfigWifiResponseBean.Code.SUCCESS || code == APConfigWifiResponseBean.Code.REGISTER_OK) {
            logChunks("Request WIFI config success");
            configSent = true;
        } else {
            // Each failure before the first success triggers another sendWifiConfig, until a
            // success arrives or the countdown stops.
            if(configSent){
                logFormatChunkList("Request Wi-Fi config failed (%d), but no need to resent!", code.toValue());
            }else{
                logPairingError(AppUtils.format("Request Wi-Fi config failed (%d), resent ...", code.toValue()));
                sendWifiConfig();
            }
        }
    }

    @Override
    public final void onWifiConnectError(AlfredError error) {
        // A successful connect command is taken as delivery; dropping the SSH channel then leads
        // into the disconnect handling above.
        if (error == AlfredError.NONE_ERROR) {
            logChunks("Request Wi-Fi config success, we will disconnect AP connection ...");
            configSent = true;
            disconnectChannel(IAPTransceiverUI.Channel.ssh);
        } else {
            onBindFailed();
        }
    }

    @Override
    public final void onWifiScanError(AlfredError error, String output) {
        if(error == AlfredError.NONE_ERROR){
            if(TextUtils.isEmpty(output)){
                logPairingError(AppUtils.format("Grep return nothing for SSID \"%s\"!!!", ui.getSelectedSsid()));
            }else {
                String addr = null;
                Map<String, ApScanResult> results = new HashMap<>();
                // addr holds the most recent Address line, so each following Signal and Encryption
                // line is attached to that access point.
                String[] lines = output.split("\n");
                for (String line : lines) {
                    try {
                        if (line.contains("Address: ")) {
                            // 9 is the length of "Address: ", so the rest of the line becomes the
                            // map key.
                            addr = line.substring(line.indexOf("Address: ") + 9);
                            logFormatChunks("### we got addr %s", addr);
                            results.put(addr, new ApScanResult());
                        }
                        if (line.contains("Signal: ")) {
                            int signal = -999;
                            String s = line.substring(line.indexOf("Signal: ") + 8);
                            try {
                                // The first run of digits is negated: "Signal: -67 dBm" gives -67.
                                // A line without digits, or one that fails to parse, gets -85.
                                Matcher matcher = Pattern.compile("\\d+").matcher(s);
                                if (!matcher.find()) {
                                    signal = -85;
                                } else {
                                    signal = -Integer.parseInt(matcher.group(0));
                                }
                            } catch (Exception e) {
                                signal = -85;
                            }
                            logFormatChunks("### we got signal %d", signal);
                            // A Signal or Encryption line that comes before any Address line is
                            // dropped.
                            if (!TextUtils.isEmpty(addr) && results.containsKey(addr)) {
                                results.get(addr).signal = signal;
                            }
                        }
                        if (line.contains("Encryption: ")) {
                            String encryption = "none";
                            String enc = line.substring(line.indexOf("Encryption: ") + 12);
                            // The order of checks matters. A mixed string also contains WPA2, and
                            // "WPA2" contains "WPA", so testing in the other order would pick the
                            // wrong value; "WPA2 PSK" maps to psk2.
                            if (enc.contains("mixed")) {
                                encryption = enc.contains("PSK") ? "psk-mixed" : "wpa-mixed";
                            } else if (enc.contains("WPA2")) {
                                encryption = enc.contains("PSK") ? "psk2" : "wpa2";
                            } else if (enc.contains("WPA")) {
                                encryption = enc.contains("PSK") ? "psk" : "wpa";
                            } else if (enc.contains("WEP")) {
                                encryption = "wep";
                            } else if (enc.contains("none")) {
                                encryption = "none";
                            } else {
                                // Any unrecognized text falls back to psk-mixed.
                                encryption = "psk-mixed";
                            }
                            logFormatChunks("### we got encryption \"%s\" (%s)", enc, encryption);
                            if (!TextUtils.isEmpty(addr) && results.containsKey(addr)) {
                                results.get(addr).encryption = encryption;
                            }
                        }

                    } catch (Exception ex) { /* do nothing */ }
                }
                if (results.size() == 0) {
                    logPairingError(AppUtils.format("Fail to parse scan result for SSID \"%s\"!", ui.getSelectedSsid()));
                } else {
                    String bestAp = null;
                    // The start value is below the default of -999, so any parsed entry can win;
                    // on equal signals the first entry in HashMap order is kept.
                    int bestScore = -9999;
                    for (Map.Entry<String, ApScanResult> entry : results.entrySet()) {
                        if (entry.getValue().signal > bestScore) {
                            bestAp = entry.getKey();
                            bestScore = entry.getValue().signal;
                            logFormatChunks("### We got a better signal hotspot \"%s\" (%ddBm)", bestAp, bestScore);
                        }
                    }
                    if (!TextUtils.isEmpty(bestAp)) {
                        String cmd = AppUtils.format("ubus send ajcloud '{\"event\":\"ajc_gateway_netconfig\",\"token\":\"%s\"}'", ui.getDeviceAddress());
                        logChunks(cmd);
                        connectChannel(IAPTransceiverUI.Channel.ssh, "bind-token", cmd);
                        // These are stored for wifiConfigTask in the order bssid, ssid, the third
                        // value (used as the connect key argument), then encryption; the task runs
                        // later, from onBindTokenError.
                        wifiConfigTask.params = new String[]{bestAp, ui.getSelectedSsid(), ui.getGatewayName(), results.get(bestAp).encryption};
                        return;
                    } else {
                        logPairingError(AppUtils.format("Fail to choose wifi config for SSID \"%s\"!", ui.getSelectedSsid()));
                    }
                }
            }
        }
        // Every path that does not return above, including scan errors, ends here.
        onBindFailed();
    }
    @Override
    public final void onBindTokenError(AlfredError error) {
        if (error == AlfredError.NONE_ERROR) {
            // The connect command runs only after the bind token was accepted.
            ChunkedLogger.runOnMain(wifiConfigTask);
            socketReady = true;
        } else {
            onBindFailed();
        }
    }

    /**
     * Builds and sends the SSH connect command from the four stored parameters.
     */
    public final ParamRunnable2<String> wifiConfigTask = new ParamRunnable2<String>() {
        @Override
        public final void execute(String... params) {
            // Backslashes, quotes, dollar signs and backticks are escaped so that each value stays
            // inside its double-quoted shell argument.
            String bssid = params[0].replace("\\", "\\\\").replace("\"", "\\\"").replace("$", "\\$").replace("`", "\\`");
            String ssid = params[1].replace("\\", "\\\\").replace("\"", "\\\"").replace("$", "\\$").replace("`", "\\`");
            String key = params[2].replace("\\", "\\\\").replace("\"", "\\\"").replace("$", "\\$").replace("`", "\\`");
            String encryption = params[3].replace("\\", "\\\\").replace("\"", "\\\"").replace("$", "\\$").replace("`", "\\`");
            // Sets the mix LED brightness to 0 and makes the blue LED blink at 300 ms on and off,
            // waits 3 seconds, stores the bssid with uci, then runs rtlwifi wconnect.
            String cmd = AppUtils.format("echo 0 >/sys/class/leds/iotech:mix/brightness && echo timer > /sys/class/leds/iotech:blue/trigger && echo 300 > /sys/class/leds/iotech:blue/delay_on && echo 300 > /sys/class/leds/iotech:blue/delay_off && sleep 3 && uci set wireless.wlan0.bssid=\"%s\" && rtlwifi wconnect \"%s\" \"%s\" \"%s\"",
                    bssid, ssid, key, encryption);
            logChunks(cmd);
            connectChannel(IAPTransceiverUI.Channel.ssh, "wifi-connect", cmd);
            params = null;
        }
    };

    /**
     * Ticks once per second on the main handler and reposts itself until 180000 ms have passed
     * since startTime.
     */
    public final Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            long curt = SystemClock.elapsedRealtime();
            // Binding must finish within 180 seconds
            if (curt - startTime >= 180000L) {
                logChunks("Countdown timeout!");
                stopCountdown();
                showFailedState();
            } else {
                // Remaining seconds are rounded up: after 1500 ms elapsed, 178500 ms remain, so
                // the screen shows 179.
                int s = (int) Math.ceil((180000L - (curt - startTime)) / 1000.0);
                countdownText.setText(AppUtils.getString(R.string.binding_gateway_coutdown_tmpl, s));
                ChunkedLogger.runDelayedOnMain(1000, this);
            }
        }
    };

    /**
     * Asks the cloud whether the gateway bound, using the device address as bindToken; the reply
     * goes to BindCheckCallback.
     */
    public final Runnable checkBindTask = new Runnable() {
        @Override
        public void run() {
            logChunks("Tripartite bind check start ...");
            ApiClient client = ApiHolder.apiClient;
            String token = ui.getDeviceAddress();
            BindCheckCallback callback = new BindCheckCallback(BindingWaitFragment.this);
            JSONObject body = new JSONObject();
            try {
                body.put("bindToken", token);
            } catch (JSONException e) {
            }
            client.postAsync("/v1/check-bind", body, callback);
        }
    };

    /**
     * Parsed scan data for one access point; entries keep these defaults for any field the scan
     * output lacked.
     */
    public static final class ApScanResult {
        public int signal = -999;
        public String encryption = "none";
    }

    public final void stopCountdown() {
        logChunks("Countdown stop");
        // A null token removes every pending callback on the shared main handler. This cancels the
        // countdown, the bind check and any other queued work.
        ChunkedLogger.mainHandler.removeCallbacksAndMessages(null);
        startTime = 0;
    }

    /**
     * The countdown is stopped first, so the clear in stopCountdown cannot remove the failed-state
     * update posted right after it.
     */
    public final void onBindFailed() {
        stopCountdown();
        ChunkedLogger.runOnMain(new Runnable() {
            @Override
            public void run() {
                showFailedState();
            }
        });
    }

    public final void showFailedState(){
        titleText.setText(R.string.binding_gateway_pairing_tips);
        statusText.setTextColor(AppUtils.getColor(R.color.afColorAccentLight));
        statusText.setText(R.string.binding_gateway_pairing_failed);
        failedLayout.setVisibility(View.VISIBLE);
        boundLayout.setVisibility(View.GONE);
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.fragment_binding_gateway_wait_binding, parent, false);
        titleText = root.findViewById(R.id.txt_binding_tips_1);
        statusText = root.findViewById(R.id.txt_binding_pairing_status);
        countdownText = root.findViewById(R.id.txt_wait_binding_countdown);
        failedLayout = root.findViewById(R.id.lyt_binding_failed);
        Button failed = root.findViewById(R.id.btn_binding_failed_restart);
        failed.setOnClickListener(new RestartClickListener(this));
        failed = root.findViewById(R.id.btn_binding_failed_resolve);
        failed.setOnClickListener(new ResolveClickListener(this));
        helpDialog = new BindingFailedAlertDialog(getActivity(), this);
        boundLayout = root.findViewById(R.id.lyt_binding_bound);
        failed = root.findViewById(R.id.btn_binding_bound_restart);
        failed.setOnClickListener(new RetryClickListener(this));

        // Reset state on each view creation so a restarted binding begins with neither flag set.
        socketReady = false;
        configSent = false;
        titleText.setText(R.string.binding_gateway_pairing_tips);
        statusText.setTextColor(AppUtils.getColor(R.color.afColorPrimaryLight));
        statusText.setText(R.string.binding_gateway_pairing);
        failedLayout.setVisibility(View.GONE);
        boundLayout.setVisibility(View.GONE);

        logChunks("Countdown start");
        countdownText.setText(AppUtils.getString(R.string.binding_gateway_coutdown_tmpl, 180));
        startTime = SystemClock.elapsedRealtime();
        // The first countdown tick and connectRunnable both run one second after the screen is
        // built.
        ChunkedLogger.runDelayedOnMain(1000, countdownTask);
        ChunkedLogger.runDelayedOnMain(1000, connectRunnable);
        return root;
    }
}
