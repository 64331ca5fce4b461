/*
 * On confirm, stores the typed serial as the device ID. It stores the name of the gateway kind
 * guessed from that same text as the password. Both are set before nextStep runs.
 */
package com.elrifen.jni.binding2;

import android.view.View;

import com.elrifen.home.model.AlfredGateway;

public final class GatewayNameConfirmListener implements View.OnClickListener
{
    public final ManualInputFragment fragment;

    public GatewayNameConfirmListener(ManualInputFragment fragment) { this.fragment = fragment; }

    @Override
    public final void onClick(View v)
    {
        fragment.ui.setDeviceId(fragment.snInput.getEditableText().toString());
        fragment.ui.setPassword(AlfredGateway.guess(fragment.snInput.getEditableText().toString())
                .name());
        fragment.ui.nextStep();
    }
}
