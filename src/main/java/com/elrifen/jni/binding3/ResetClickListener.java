/*
 * Restarts the host's binding flow, with no params, from the pairing help dialog's reset action.
 */
package com.elrifen.jni.binding3;

import android.view.View;

public final class ResetClickListener
        implements View.OnClickListener {

    public final PairingFragment owner;

    public ResetClickListener(PairingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.ui.restart();
    }
}
