/*
 * Binding step that waits for the phone to join the gateway's own Wi-Fi network, then connects to
 * it. When the screen resumes with awaitingWifi set, onResumeSafe checks the current SSID and, on
 * a match, schedules the base class's connectRunnable. Connection callbacks advance through
 * ui.nextStep, except on Android Q and above, where they show a failure alert instead. A failed
 * SSID check hides the waiting dialog and reveals a tappable manual notice.
 */
package com.elrifen.jni.binding2;

import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elrifen.home.R;
import com.elrifen.home.model.APConfigWifiResponseBean;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.util.WifiUtils;
import com.elrifen.jni.async.ChunkedLogger;
import com.elrifen.jni.util.AppUtils;

public class GatewayConnectFragment extends BaseGatewayBindingFragment
{
    public TextView      manualNoticeView;
    /**
     * Set false each time the view is built. onResumeSafe does nothing until it is true.
     */
    public boolean       awaitingWifi;

    @Override
    public final void onConnectStart()
    {
        waitingDialog.hide();
        // On API 29 and above, both start and success end in an alert rather than the next step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            showMessage("### We don't know how to do!!! QAQ");
            showAlertDialog(AppUtils.getString(R.string.binding_gateway_connecting_failed));
        }
        else {
            ui.nextStep();
        }
    }

    @Override
    public final void onConnectCancel()
    {
        // A cancelled connect is not final; a check is scheduled one second later.
        postConnectCheck();
    }

    @Override
    public final void onConnectSuccess()
    {
        waitingDialog.hide();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            showMessage("### We don't know how to do!!! QAQ");
            showAlertDialog(AppUtils.getString(R.string.binding_gateway_connecting_failed));
        }
        else {
            ui.nextStep();
        }
    }

    @Override
    public final void onWifiListError(APConfigWifiResponseBean.Code code, AlfredError error)
    {
        waitingDialog.hide();
        // A timeout shows the error's own text, and any other non-success code shows the code's
        // text. Only SUCCESS advances.
        if (code != APConfigWifiResponseBean.Code.SUCCESS) {
            if (error == AlfredError.REQUEST_TIMEOUT) {
                showAlertDialog(error.toDescription());
            }
            else {
                showAlertDialog(code.print());
            }
        }
        else {
            ui.nextStep();
        }
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container)
    {
        View root = inflater.inflate(R.layout.fragment_binding_gateway_connect_settings, container, false);

        TextView txt_tip_1 = root.findViewById(R.id.txt_binding_tips_1);
        String gateway_name = ui.getGatewayId();
        // The template gets a placeholder name while no gateway ID is known, otherwise the device
        // name from ui.
        if (TextUtils.isEmpty(gateway_name)) {
            txt_tip_1.setText(AppUtils.getString(R.string.binding_gateway_connect_setting_tip1_tmpl,
                    AppUtils.getString(R.string.binding_gateway_ssid_unknown)));
        }
        else {
            txt_tip_1.setText(AppUtils.getString(R.string.binding_gateway_connect_setting_tip1_tmpl,
                    ui.getDeviceName()));
        }

        Button btn_connect_manually = root.findViewById(R.id.btn_connect_manually);
        btn_connect_manually.setOnClickListener(new WifiSettingsClickListener(this));

        manualNoticeView = root.findViewById(R.id.txt_binding_manually_notice);
        manualNoticeView.setOnClickListener(new ShowTipClickListener(this));
        manualNoticeView.setVisibility(View.INVISIBLE);

        awaitingWifi = false;

        return root;
    }

    @Override
    public final void onResumeSafe()
    {
        if (awaitingWifi) {
            waitingDialog.show();

            String ssid = WifiUtils.getCurrentSsid();
            showFormattedMessage("Current SSID is \"%s\"", ssid);
            if (TextUtils.isEmpty(ssid)) {
                showMessage("Current SSID is illegal!");
            }
            else {
                // Without a known gateway ID, the ID is the SSID's remainder after the configured
                // prefix. For example, prefix "AB_" with SSID "AB_X1" gives "X1", which is stored
                // before the connect is scheduled.
                if (TextUtils.isEmpty(ui.getGatewayId())) {
                    // With AP mode the device want to connect Wi-Fi now, so we need to know what is the
                    // device ID.
                    String ssid_prefix = AppUtils.getString(R.string.binding_gateway_ssid_prefix);
                    if (ssid.startsWith(ssid_prefix)) {
                        final String deviceID = ssid.substring(ssid_prefix.length());
                        logFormatChunks("We got the deviceID is \"%s\"", deviceID);

                        ui.setDeviceId(deviceID);

                        // Each success path returns with the waiting dialog still shown; the
                        // connect callbacks hide it.
                        ChunkedLogger.runDelayedOnMain(1000L, connectRunnable);
                        return;
                    }
                    else {
                        logChunkList("Current SSID is not an illegal gateway SSID!");
                    }
                }
                else {
                    String gateway_ssid = ui.getDeviceName();
                    // With a known ID, the SSID must equal the device name exactly.
                    if (gateway_ssid.equals(ssid)) {
                        // Everything goes fine.
                        ChunkedLogger.runDelayedOnMain(1000L, connectRunnable);
                        return;
                    }
                    else {
                        logFormatChunkList("Current SSID does not match gateway SSID \"%s\"!", gateway_ssid);
                    }
                }
            }

            // Every failed check falls through to here: an empty SSID, a wrong prefix or a
            // mismatched name.
            waitingDialog.hide();
            manualNoticeView.setVisibility(View.VISIBLE);
        }
    }
}
