/*
 * Shows the connecting panel, hides the manual-connect button and runs the fragment's
 * connectRunnable on the main thread. The fragment's connection callbacks swap the two views back.
 */
package com.elrifen.jni.binding2;

import android.view.View;

import com.elrifen.jni.async.ChunkedLogger;

public class ShowManualConnectClickListener implements View.OnClickListener {

    public final ConnectAndroidQFragment owner;

    public ShowManualConnectClickListener(ConnectAndroidQFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.connectingLayout.setVisibility(View.VISIBLE);
        owner.manualConnectButton.setVisibility(View.GONE);
        ChunkedLogger.runOnMain(owner.connectRunnable);
    }
}
