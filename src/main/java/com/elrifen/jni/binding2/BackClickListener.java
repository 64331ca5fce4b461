/*
 * Moves the binding flow one step forward when the prepare-network screen's button is pressed.
 */
package com.elrifen.jni.binding2;

import android.view.View;

public class BackClickListener implements View.OnClickListener {

    public final PrepareNetworkFragment owner;

    public BackClickListener(PrepareNetworkFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        this.owner.ui.nextStep();
    }
}
