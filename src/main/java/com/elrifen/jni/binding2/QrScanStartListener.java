/*
 * Click handler that restarts QR scanning, which builds a new camera controller each time.
 */
package com.elrifen.jni.binding2;

import android.view.View;

public final class QrScanStartListener implements View.OnClickListener
{
    public final GatewayQrScanFragment fragment;

    public QrScanStartListener(GatewayQrScanFragment fragment) { this.fragment = fragment; }

    @Override
    public final void onClick(View v) { fragment.startScanning(); }
}
