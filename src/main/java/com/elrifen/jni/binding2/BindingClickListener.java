/*
 * Click handler that asks the waiting-to-connect fragment's UI host to restart the binding
 * process.
 */
package com.elrifen.jni.binding2;

import android.view.View;

public final class BindingClickListener implements View.OnClickListener {
    public final WaitConnectingFragment parent;

    public BindingClickListener(WaitConnectingFragment parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(View v) {
        parent.ui.restartBinding();
    }
}
