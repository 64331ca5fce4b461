/*
 * Inflates the VPN check screen and wires its next button to VpnCheckClickListener, which decides
 * whether to warn before advancing.
 */
package com.elrifen.jni.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elrifen.home.R;

public class VpnCheckFragment extends BaseGatewayBindingFragment {
    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_binding_gateway_check_vpn, container, false);

        Button nextButton = rootView.findViewById(R.id.btn_next_confirm);
        nextButton.setOnClickListener(new VpnCheckClickListener(this));

        return rootView;
    }
}
