/*
 * Click handler that shows the waiting-to-connect fragment's connection helper.
 */
package com.elrifen.jni.binding2;

import android.view.View;

public final class ShowDialogClickListener implements View.OnClickListener {
    public final WaitConnectingFragment parent;

    public ShowDialogClickListener(WaitConnectingFragment parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(View v) {
        parent.connectHelper.show();
    }
}
