/*
 * The retry button on the binding wait screen restarts the whole binding flow through
 * ui.restartBinding.
 */
package com.elrifen.jni.binding2;

import android.view.View;

public class RetryClickListener implements View.OnClickListener {

    public final BindingWaitFragment fragment;

    public RetryClickListener(BindingWaitFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.ui.restartBinding();
    }
}
