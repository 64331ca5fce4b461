/*
 * Builds the power-on screen of the gateway binding flow. A flashing animation is chosen by the
 * gateway model found from the device MAC. The confirm button sends the bind request, and the
 * notice text shows the reset tips for that model.
 */
package com.elrifen.jni.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrifen.home.R;
import com.elrifen.home.model.AlfredGateway;

import pl.droidsonroids.gif.GifImageView;

public class PreparePowerOnFragment extends BaseGatewayBindingFragment {

    @Override
    public final View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
        View view = inflater.inflate(R.layout.fragment_binding_gateway_prepare_power_on, parent, false);

        GifImageView gifView = view.findViewById(R.id.img_binding_prepare);
        // The model's flashing icon is set on a GifImageView so it can play as an animation.
        gifView.setImageResource(AlfredGateway.valueFrom(ui.getDeviceMac()).getIconFlashingResID());

        Button buttonView = view.findViewById(R.id.btn_next_confirm);
        // BindRequestClickListener posts the bind request and hands along BindRequestCallback,
        // which advances the step on success.
        buttonView.setOnClickListener(new BindRequestClickListener(this));

        TextView infoView = view.findViewById(R.id.txt_binding_prepare_notice);
        infoView.setOnClickListener(new GatewayInfoClickListener(this));

        return view;
    }

    public static final int INITIAL_STEP = 0;
}
