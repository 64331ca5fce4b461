/*
 * Click handler that confirms the QR scan on the scan fragment's UI host by passing Boolean.TRUE
 * to confirmScan.
 */
package com.elrifen.jni.binding2;

import android.view.View;

public final class ConfirmClickListener implements View.OnClickListener {
    public final GatewayQrScanFragment scanFragment;

    public ConfirmClickListener(GatewayQrScanFragment scanFragment) {
        this.scanFragment = scanFragment;
    }

    @Override
    public final void onClick(View v) {
        scanFragment.ui.confirmScan(Boolean.TRUE);
    }
}
