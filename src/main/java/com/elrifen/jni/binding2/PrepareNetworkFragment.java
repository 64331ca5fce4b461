/*
 * The prepare-network screen. It shows an animated flashing-gateway image and a next button whose
 * BackClickListener advances the flow.
 */
package com.elrifen.jni.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elrifen.home.R;
import com.elrifen.home.model.AlfredGateway;

import pl.droidsonroids.gif.GifImageView;

public class PrepareNetworkFragment extends BaseGatewayBindingFragment {
    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_binding_gateway_prepare_for_network, container, false);
        GifImageView gatewayImage = rootView.findViewById(R.id.img_binding_prepare);
        // The image comes from the model that valueFrom resolves from the MAC, so each gateway
        // model shows its own flashing icon.
        gatewayImage.setImageResource(AlfredGateway.valueFrom(ui.getDeviceMac()).getIconFlashingResID());
        Button nextButton = rootView.findViewById(R.id.btn_next_confirm);
        nextButton.setOnClickListener(new BackClickListener(this));
        return rootView;
    }
}
