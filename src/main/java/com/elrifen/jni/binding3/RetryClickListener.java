/*
 * Re-runs startPairing from the failure panel's retry button, which resets the countdown and sets
 * the step back to 1.
 */
package com.elrifen.jni.binding3;

import android.view.View;

public final class RetryClickListener
        implements View.OnClickListener {

    public final PairingFragment owner;

    public RetryClickListener(PairingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.startPairing();
    }
}
