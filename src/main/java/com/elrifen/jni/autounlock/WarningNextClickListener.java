/*
 * Click handler that advances the tutorial from the warning step by calling the host's onUpdate.
 */
package com.elrifen.jni.autounlock;

import android.view.View;

public final class WarningNextClickListener implements View.OnClickListener {
    public final AutoUnlockWarningFragment fragment;
    public WarningNextClickListener(AutoUnlockWarningFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public final void onClick(View view) {
        fragment.ui.onUpdate();
    }
}
