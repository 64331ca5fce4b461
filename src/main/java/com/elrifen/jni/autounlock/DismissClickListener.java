/*
 * Click handler that dismisses the conflict dialog it was built with.
 */
package com.elrifen.jni.autounlock;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
    public final AutoUnlockConflictDialog dialog;
    public DismissClickListener(AutoUnlockConflictDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public final void onClick(View view) {
        // This is how the dialog closes, since configureDialog turns off back-press and
        // outside-touch cancellation.
        dialog.dismiss();
    }
}
