/*
 * Click handler that advances the tutorial from the description step by calling the host's
 * onUpdate.
 */
package com.elrifen.jni.autounlock;

import android.view.View;

public final class NextStepClickListener implements View.OnClickListener {
    public final AutoUnlockDescriptionFragment fragment;
    public NextStepClickListener(AutoUnlockDescriptionFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public final void onClick(View view) {
        fragment.ui.onUpdate();
    }
}
