/*
 * Abstract Wi-Fi credentials step. It inflates the hotspot input layout and uses isManualInput to
 * show either a typed SSID field or a tappable SSID label. The Next button stays disabled until
 * updateNextButton accepts the inputs. Focus listeners and text watchers on both fields re-run
 * that check, while the Next and label click listeners act through the host's pairingUi.
 * onResumeSafe copies the currently selected SSID into the label, so the views found in createView
 * must exist before it runs.
 */
package com.elrifen.jni.binding;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrifen.home.R;
import com.elrifen.home.widget.TallLabelView;
import com.elrifen.jni.util.AppUtils;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Wi-Fi热点输入
 */
public abstract class HotspotInputBase extends PairingActivity {
    public TallLabelView ssidLabel;
    public TextInputLayout ssidLayout;
    public TextInputEditText ssidInput;
    public TextInputLayout passwordLayout;
    public TextInputEditText passwordInput;
    public Button nextButton;

    @NonNull
    @Override
    public final View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_binding_device_hotspot_input, container,
                false);

        // 步骤
        ImageView stepImage = view.findViewById(R.id.img_binding_step);
        // Subclass hook run before the fixed step image is set.
        initStepper();
        stepImage.setImageResource(R.drawable.stepper_gw_5);

        // 提示
        TextView tipsText1 = view.findViewById(R.id.txt_binding_tips_1);
        // Chooses the tip text for manual entry or for picking from the list.
        tipsText1.setText(isManualInput() ? R.string.binding_gateway_input_manual_tips : R.string.binding_gateway_input_tips);

        // SSID
        ssidLabel = view.findViewById(R.id.lyt_wifi_ssid);
        ssidLabel.setOnClickListener(new SsidLabelClickListener(this));
        // Exactly one of the label and the manual SSID layout is visible. updateNextButton reads
        // ssidLayout's visibility to decide whether a typed SSID is required.
        ssidLabel.setVisibility(isManualInput() ? View.GONE : View.VISIBLE);
        ssidLayout = view.findViewById(R.id.lyt_input_wifi_ssid);
        // The SSID warning is set as the layout's error as soon as the view is built;
        // updateNextButton never changes it.
        ssidLayout.setError(AppUtils.getString(R.string.binding_gateway_ssid_wanring));
        ssidLayout.setVisibility(isManualInput() ? View.VISIBLE : View.GONE);
        ssidInput = view.findViewById(R.id.input_wifi_ssid);
        // Both fields start empty, so validation begins from blank input.
        ssidInput.setText(null);
        ssidInput.setOnFocusChangeListener(new SsidFocusListener(this));
        ssidInput.addTextChangedListener(new SsidTextWatcher(this));

        // 密码
        passwordLayout = view.findViewById(R.id.lyt_wifi_password);
        passwordInput = view.findViewById(R.id.input_wifi_password);
        passwordInput.setText(null);
        passwordInput.setOnFocusChangeListener(new PasswordFocusListener(this));
        passwordInput.addTextChangedListener(new PasswordTextWatcher(this));

        // 下一步
        nextButton = view.findViewById(R.id.btn_next_confirm);
        nextButton.setOnClickListener(new NextButtonClickListener(this));
        // Starts disabled; only updateNextButton turns it on.
        nextButton.setEnabled(false);

        return view;
    }

    @Override
    public final void onResumeSafe() {
        ssidLabel.setDescription(pairingUi.getSelectedSsid());
    }

    public abstract void initStepper();

    public abstract boolean isManualInput();

    /**
     * 更新按钮状态
     */
    public static void updateNextButton(HotspotInputBase fragment, String ssid, String password) {
        // The SSID counts as valid when the manual layout is hidden or the typed text is
        // non-empty. For example, in label mode with password "abc", both checks pass and Next is
        // enabled. In manual mode with an empty SSID, Next stays disabled whatever the password
        // is.
        boolean ssidValid = fragment.ssidLayout.getVisibility() != View.VISIBLE
                || !TextUtils.isEmpty(ssid);

        // An empty password sets the illegal-password error, and any non-empty one clears it;
        // there is no other length or content rule.
        boolean passwordValid = !TextUtils.isEmpty(password);
        if (!passwordValid) {
            fragment.passwordLayout.setError(AppUtils.getString(R.string.binding_gateway_password_illegal));
        } else {
            fragment.passwordLayout.setError(null);
        }

        fragment.nextButton.setEnabled(ssidValid && passwordValid);
    }
}
