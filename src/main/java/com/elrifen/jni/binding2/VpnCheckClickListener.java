/*
 * Checks whether the phone is on a VPN when next is pressed, and logs the result. On a VPN it
 * shows a warning whose acknowledge button advances the flow; otherwise it advances directly.
 * Either way the user is warned, never blocked.
 */
package com.elrifen.jni.binding2;

import android.view.View;

import com.elrifen.home.R;
import com.elrifen.jni.dialog.BottomAlertDialog;
import com.elrifen.jni.util.AppUtils;

public class VpnCheckClickListener implements View.OnClickListener {

    public final VpnCheckFragment owner;

    public VpnCheckClickListener(VpnCheckFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        boolean inVpn = AppUtils.isVpnConnected();
        // For example, inVpn false produces "Current phone is not in VPN tunnel".
        owner.logChunks(AppUtils.format("Current phone is %sin VPN tunnel", inVpn ? "" : "not "));
        if (inVpn) {
            BottomAlertDialog dialog = new BottomAlertDialog(owner.getActivity(), AppUtils.getString(R.string.binding_gateway_check_vpn_warning_title), AppUtils.getString(R.string.binding_gateway_check_vpn_warning_content), AppUtils.getString(R.string.common_i_know), AppUtils.getColor(R.color.afColorAccent), v1 -> owner.ui.nextStep());
            dialog.show();
        } else {
            owner.ui.nextStep();
        }
    }
}
