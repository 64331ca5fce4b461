/*
 * Builds the prepare-pairing screen of the gateway binding flow. The picture is chosen by the
 * gateway model found from the device MAC. The confirm button gets a RequestBindClickListener, and
 * the notice text opens a gateway dialog through OpenGatewayDialogClickListener.
 */
package com.elrifen.jni.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrifen.home.R;
import com.elrifen.home.model.AlfredGateway;

public class PreparePairingFragment extends BaseGatewayBindingFragment {

    @Override
    public final View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
        View view = inflater.inflate(R.layout.fragment_binding_gateway_prepare_pairing, parent, false);

        ImageView imageView = view.findViewById(R.id.img_binding_prepare);
        // valueFrom's result is used directly, so a model must be found for the MAC.
        imageView.setImageResource(AlfredGateway.valueFrom(ui.getDeviceMac()).getIconPrepareResID());

        Button buttonView = view.findViewById(R.id.btn_next_confirm);
        buttonView.setOnClickListener(new RequestBindClickListener(this));

        TextView noticeView = view.findViewById(R.id.txt_binding_prepare_notice);
        noticeView.setOnClickListener(new OpenGatewayDialogClickListener(this));

        return view;
    }

    public static final int INITIAL_STEP = 0;
}
