/*
 * Click handler on the power-on notice text. It looks up the gateway model from the device MAC
 * address and shows that model's reset tips view.
 */
package com.elrifen.jni.binding2;

import android.content.Context;
import android.view.View;

import com.elrifen.home.model.AlfredGateway;

public final class GatewayInfoClickListener implements View.OnClickListener {
    public final PreparePowerOnFragment fragment;

    public GatewayInfoClickListener(PreparePowerOnFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // requireContext throws if the fragment is not attached.
        Context context = fragment.requireContext();
        AlfredGateway gateway = AlfredGateway.valueFrom(fragment.ui.getDeviceMac());
        new GatewayResetTipsView(context, gateway).show();
    }
}
