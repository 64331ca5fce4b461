/*
 * The connection step for API 29 and above, where the user joins the gateway network manually. The
 * screen starts with the connecting panel hidden and the manual-connect button visible.
 * ShowManualConnectClickListener swaps the two and runs connectRunnable. The connection callbacks
 * restore the button, then show an error, recheck on cancel, or advance when the Wi-Fi list result
 * is SUCCESS.
 */
package com.elrifen.jni.binding2;

import android.annotation.TargetApi;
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
import com.elrifen.jni.util.AppUtils;

@TargetApi(29)
public class ConnectAndroidQFragment extends BaseGatewayBindingFragment {
    public ConstraintLayout connectingLayout;
    public Button manualConnectButton;

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.fragment_binding_gateway_connect_android_q, container, false);

        TextView tipsText = root.findViewById(R.id.txt_binding_tips_1);
        // An empty gateway id fills the template with the unknown-SSID string. Otherwise the
        // template gets the device name, even though the test looks at the gateway id.
        tipsText.setText(TextUtils.isEmpty(ui.getGatewayId()) ? AppUtils.getString(R.string.binding_gateway_connect_setting_tip1_tmpl, AppUtils.getString(R.string.binding_gateway_ssid_unknown)) : AppUtils.getString(R.string.binding_gateway_connect_setting_tip1_tmpl, ui.getDeviceName()));

        connectingLayout = root.findViewById(R.id.lyt_binding_connecting);
        connectingLayout.setVisibility(View.GONE);

        manualConnectButton = root.findViewById(R.id.btn_connect_manually);
        manualConnectButton.setOnClickListener(new ShowManualConnectClickListener(this));

        manualConnectButton.setVisibility(View.VISIBLE);

        return root;
    }

    /**
     * The resume hook is overridden with an empty body, so resuming this screen starts no work
     * from here.
     */
    @Override
    public final void onResumeSafe() {
    }

    @Override
    public final void onConnectStart() {
        // Puts the screen back in its manual state so the user can try again, then shows the
        // connecting-failed message.
        connectingLayout.setVisibility(View.GONE);
        manualConnectButton.setVisibility(View.VISIBLE);
        showAlertDialog(AppUtils.getString(R.string.binding_gateway_connecting_failed));
    }

    @Override
    public final void onConnectCancel() {
        // A cancelled attempt schedules another connection check instead of showing an error.
        postConnectCheck();
    }

    @Override
    public final void onConnectSuccess() {
        connectingLayout.setVisibility(View.GONE);
        manualConnectButton.setVisibility(View.VISIBLE);
        showAlertDialog(AppUtils.getString(R.string.binding_gateway_connecting_failed));
    }

    @Override
    public final void onWifiListError(APConfigWifiResponseBean.Code code, AlfredError alfredError) {
        connectingLayout.setVisibility(View.GONE);
        manualConnectButton.setVisibility(View.VISIBLE);
        // On a non-success code, a REQUEST_TIMEOUT error shows the error's own description; any
        // other error shows the code's printed form. SUCCESS skips the dialog and advances.
        if (code != APConfigWifiResponseBean.Code.SUCCESS) {
            String errorDesc;
            if (alfredError == AlfredError.REQUEST_TIMEOUT) {
                errorDesc = alfredError.toDescription();
            } else {
                errorDesc = code.print();
            }
            showAlertDialog(errorDesc);
        } else {
            ui.nextStep();
        }
    }
}
