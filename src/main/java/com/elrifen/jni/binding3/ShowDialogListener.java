/*
 * Opens the pairing fragment's help dialog, built in createView, when the failure panel's resolve
 * button is tapped.
 */
package com.elrifen.jni.binding3;

import android.view.View;

public final class ShowDialogListener
        implements View.OnClickListener {

    public final PairingFragment owner;

    public ShowDialogListener(PairingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.helpDialog.show();
    }
}
