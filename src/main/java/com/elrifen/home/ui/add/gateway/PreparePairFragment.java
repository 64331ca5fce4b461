/*
 * Shows a pairing-preparation screen whose confirm button moves the gateway flow on to its next
 * page.
 */
package com.elrifen.home.ui.add.gateway;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elrifen.home.R;

public class PreparePairFragment extends AddGatewayFragment {

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container) {
        View layout = inflater.inflate(R.layout.fragment_binding_gateway_prepare_pairing, container, false);
        Button btnNext = layout.findViewById(R.id.btn_next_confirm);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This step only asks the user to confirm; it keeps no state and does no checks
                // before advancing.
                gatewayUi.goNext();
            }
        });
        return layout;
    }

}
