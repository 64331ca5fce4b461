/*
 * Shows the binding-success screen, where the user names the new gateway. The alias field starts
 * filled with the gateway id, and the finish button hands off to AliasNameSaveClickListener, which
 * reads the public fields set here.
 */
package com.elrifen.jni.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elrifen.home.R;
import com.google.android.material.textfield.TextInputEditText;

public class AliasNameFragment extends BaseGatewayBindingFragment {
    public TextInputEditText aliasInput;
    public Button finishButton;

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_binding_gateway_success, container, false);
        aliasInput = rootView.findViewById(R.id.input_binding_dev_alias);
        // Prefilling with the gateway id means that a field left untouched saves the id as the
        // alias.
        aliasInput.setText(ui.getGatewayId());
        finishButton = rootView.findViewById(R.id.btn_binding_dev_finish);
        finishButton.setOnClickListener(new AliasNameSaveClickListener(this));
        return rootView;
    }
}
