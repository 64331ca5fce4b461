/*
 * Collects the Wi-Fi password for the SSID chosen in the gateway flow and stores the pair before
 * advancing. The SSID label shows the chosen network on each resume, and tapping it goes back to
 * choose again. The next button starts disabled. A text watcher and a focus listener enable it
 * only while the password field is not empty, showing an error when it is.
 */
package com.elrifen.home.ui.add.gateway;

import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elrifen.home.R;
import com.elrifen.home.util.LogUtil;
import com.elrifen.home.widget.TallLabelView;

/**
 * Input wifi password for the chosen ssid.
 */
public class WifiConfigInputFragment extends AddGatewayFragment {

    private TallLabelView ssidLabel;
    private TextInputLayout passwordLayout;
    private TextInputEditText passwordInput;
    private Button nextButton;

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container) {
        View layout = inflater.inflate(R.layout.fragment_binding_gateway_wifi_input, container, false);

        // SSID
        ssidLabel = layout.findViewById(R.id.lyt_wifi_ssid);
        // Going back returns to the previous step of the flow; the label is refreshed in
        // onResuming when the user comes back.
        ssidLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gatewayUi.goBack();
            }
        });

        // Password
        passwordLayout = layout.findViewById(R.id.lyt_wifi_password);
        passwordInput = layout.findViewById(R.id.input_wifi_password);
        // This runs before the text watcher is added, so it fires no watcher callback while
        // nextButton is still null.
        passwordInput.setText(""); // If we don't read existed password, blank it
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Rechecks on gaining focus, so the error appears as soon as the user enters a
                // field that is still empty.
                if (!hasFocus) return;
                String pwd = passwordInput.getEditableText().toString();
                if (TextUtils.isEmpty(pwd)) {
                    passwordLayout.setError(LogUtil.getText(R.string.binding_gateway_password_illegal));
                    nextButton.setEnabled(false);
                } else {
                    passwordLayout.setError(null);
                    nextButton.setEnabled(true);
                }
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String pwd = s.toString();
                // Only an empty string is rejected; a password of spaces alone enables the button.
                if (TextUtils.isEmpty(pwd)) {
                    passwordLayout.setError(LogUtil.getText(R.string.binding_gateway_password_illegal));
                    nextButton.setEnabled(false);
                } else {
                    passwordLayout.setError(null);
                    nextButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Nothing
            }
        });

        // Next
        nextButton = layout.findViewById(R.id.btn_next_confirm);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the SSID currently held by the flow together with the typed password,
                // then advances.
                gatewayUi.saveWifiConfig(
                        gatewayUi.getWifiSsid(),
                        passwordInput.getEditableText().toString()
                );
                gatewayUi.goNext();
            }
        });
        // Disabled until the first non-empty input, so the empty field set above cannot be
        // submitted.
        nextButton.setEnabled(false);

        return layout;
    }

    @Override
    public final void onResuming() {
        // Reads the SSID on every resume so the label shows the network chosen after the user went
        // back and picked another one.
        ssidLabel.setDescription(gatewayUi.getWifiSsid());
    }

}
