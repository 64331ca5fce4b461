/*
 * Guides the user to join the gateway's Wi-Fi hotspot by hand, then checks the phone's current
 * SSID once the user comes back to the screen. The hint shows the gateway SSID, or an "unknown"
 * text when none is known yet. The button raises a flag and opens the system Wi-Fi settings. On
 * resume, and only after that flag is set, the current SSID is matched against the gateway, and a
 * match moves the flow to the next page.
 */
package com.elrifen.home.ui.add.gateway;

import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elrifen.home.R;
import com.elrifen.home.util.LogUtil;
import com.elrifen.home.util.WifiUtils;

public class ConnectSettingsFragment extends AddGatewayFragment {

    /**
     * Set only by the manual-connect button and cleared each time the view is built, so onResuming
     * skips its SSID check on a plain resume. Nothing in this class clears it after a check, so
     * every later resume checks again.
     */
    private boolean manualConnectTapped;

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container) {
        View layout = inflater.inflate(R.layout.fragment_binding_gateway_connect_settings, container, false);

        // Hints, Hint 1
        TextView txtGatewaySsidHint = layout.findViewById(R.id.txt_binding_tips_1);
        // The test is on getSsid() being empty, but the text shown otherwise is getGatewaySsid(),
        // so the hint uses the gateway's own SSID form once an SSID has been saved.
        txtGatewaySsidHint.setText(LogUtil.format(
                R.string.binding_gateway_connect_setting_tip1_tmpl,
                TextUtils.isEmpty(gatewayUi.getSsid())
                        ? new Object[]{LogUtil.getText(R.string.binding_gateway_ssid_unknown)}
                        : new Object[]{gatewayUi.getGatewaySsid()}
        ));
        // Hints, Hint 3
        Button btnManualConnect = layout.findViewById(R.id.btn_connect_manually);
        btnManualConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before Settings is launched, so the flag is already true when this fragment
                // resumes after the user returns from the Wi-Fi settings screen.
                manualConnectTapped = true;
                try {
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    // resolveActivity returns null when no installed app handles the Wi-Fi
                    // settings action. In that case nothing is started, and the tap only sets the
                    // flag.
                    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                        getActivity().startActivity(intent);
                    }
                } catch (Exception ignored) {
                }
            }
        });

        // Runs after the listener is attached, so a freshly built view always begins with no
        // pending SSID check.
        manualConnectTapped = false;
        return layout;
    }

    @Override
    public final void onResuming() {
        // The dialog shown below is dismissed on every path: either on a mismatch or inside the
        // delayed runnable.
        if (!manualConnectTapped) return;

        // The user might changed the network he's connected for we need to check now
        loadingDialog.show();
        String savedSsid;
        String currentSsid = WifiUtils.getCurrentSsid();
        new StringBuilder().append("Current SSID is \"").append(currentSsid).append("\"");

        // With no saved SSID, the gateway is recognised by its hotspot name prefix, and the rest
        // of the hotspot name becomes the saved SSID.
        if (TextUtils.isEmpty(gatewayUi.getSsid())) {
            String gatewayPrefix = LogUtil.getText(R.string.binding_gateway_ssid_prefix);
            if (!currentSsid.startsWith(gatewayPrefix)) {
                loadingDialog.dismiss();
                return;
            }
            // The prefix is cut off by its length: with a 3-character prefix and a 9-character
            // current SSID, the saved SSID is the last 6 characters.
            savedSsid = currentSsid.substring(gatewayPrefix.length());
            new StringBuilder().append("We got the text is \"").append(savedSsid).append("\"");
            gatewayUi.setSsid(savedSsid);
        } else {
            savedSsid = gatewayUi.getGatewaySsid();
            // Here the match must be exact and case-sensitive, against the gateway-form SSID and
            // not against the raw saved value.
            if (!savedSsid.equals(currentSsid)) {
                new StringBuilder().append("Current SSID does not match gateway SSID \"").append(savedSsid).append("\"!");
                loadingDialog.dismiss();
                return;
            }
        }

        // It matches, jump to next page
        new Handler().postDelayed(new Runnable() {
            // Runs 1000 ms after a successful match on the looper the new Handler was bound to,
            // keeping the loading dialog visible until the page changes.
            @Override
            public void run() {
                loadingDialog.dismiss();
                gatewayUi.goNext();
            }
        }, 1000);
    }

}
