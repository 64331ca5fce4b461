/*
 * Handles the restart button on the failed screen by asking the shared binding ui to begin again.
 */
package com.elrifen.jni.binding2;

import android.view.View;

public final class RestartClickListener implements View.OnClickListener {
    public final BindingWaitFragment bindingFragment;

    public RestartClickListener(BindingWaitFragment fragment){
        this.bindingFragment = fragment;
    }
    @Override
    public final void onClick(View v) {
        bindingFragment.ui.restartBinding();
    }
}
