/*
 * Base class for dialogs that end the current attempt and lead the user to reset the gateway.
 * Subclasses supply a content layout and a title through the two abstract getters. Pressing
 * confirm dismisses the dialog and, if a listener was given, opens GatewayResetDialog for the
 * gateway model derived from the fragment's device MAC.
 */
package com.elrifen.jni.binding2;

import android.content.Context;
import android.os.Bundle;
import android.widget.Button;

import com.elrifen.home.R;
import com.elrifen.home.model.AlfredGateway;

public abstract class BindingRestartAlertDialog extends BindingAlertDialog {
    public final Listener listener;
    public Button confirmButton;

    public BindingRestartAlertDialog(Context context, Listener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_binding_gateway_restart_alert);

        // Both options are turned off, so the confirm button is the only way to close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        initViews();

        // Looked up after setContentView, because findViewById finds nothing before the content is
        // set.
        confirmButton = (Button) findViewById(R.id.btn_binding_gateway_alert_confirm);
        confirmButton.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                // The listener must also be a BaseGatewayBindingFragment, or this cast throws.
                BaseGatewayBindingFragment fragment = (BaseGatewayBindingFragment) listener;
                new GatewayResetDialog(fragment.requireContext(),
                        AlfredGateway.valueFrom(fragment.ui.getDeviceMac()), fragment).show();
            }
        });
    }

    // Implemented by binding fragments; the fragment itself opens the restart tips
    public interface Listener {
    }
}
