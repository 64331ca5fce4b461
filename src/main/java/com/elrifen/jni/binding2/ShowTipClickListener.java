/*
 * Click handler that opens a ConnectFailedAlertDialog built from the connect fragment's activity
 * and the fragment itself.
 */
package com.elrifen.jni.binding2;

import android.view.View;

public final class ShowTipClickListener implements View.OnClickListener {
    public final GatewayConnectFragment fragment;

    public ShowTipClickListener(GatewayConnectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        new ConnectFailedAlertDialog(fragment.getActivity(), fragment).show();
    }
}
