/*
 * Screen where the gateway serial number is typed in. The next button starts disabled, and the
 * error hint is shown from the start. The focus listener, text watcher and confirm listener each
 * receive this fragment, so they can reach snInput and nextButton.
 */
package com.elrifen.jni.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elrifen.home.R;
import com.elrifen.jni.util.AppUtils;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class ManualInputFragment extends BaseGatewayBindingFragment {

    public Button nextButton;
    public TextInputEditText snInput;

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.fragment_binding_gateway_manual_input, parent, false);
        nextButton = root.findViewById(R.id.btn_next_confirm);
        nextButton.setOnClickListener(new GatewayNameConfirmListener(this));
        // Disabled until one of the listeners attached below enables it.
        nextButton.setEnabled(false);
        TextInputLayout errMsg = root.findViewById(R.id.lyt_input_sn);
        errMsg.setError(AppUtils.getString(R.string.binding_gateway_manual_input_tip2));
        snInput = root.findViewById(R.id.input_sn);
        snInput.setOnFocusChangeListener(new GatewayIdFocusListener(this));
        snInput.addTextChangedListener(new GatewayIdTextWatcher(this));
        return root;
    }

}
