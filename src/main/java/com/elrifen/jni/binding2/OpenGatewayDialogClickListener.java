/*
 * On each click, creates and shows a new GatewayResetTipsView for the gateway model derived from
 * the pairing screen's device MAC.
 */
package com.elrifen.jni.binding2;

import android.view.View;

import com.elrifen.home.model.AlfredGateway;

public class OpenGatewayDialogClickListener implements View.OnClickListener {

    public final PreparePairingFragment owner;

    public OpenGatewayDialogClickListener(PreparePairingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        new GatewayResetTipsView(this.owner.requireContext(), AlfredGateway.valueFrom(this.owner.ui.getDeviceMac())).show();
    }
}
