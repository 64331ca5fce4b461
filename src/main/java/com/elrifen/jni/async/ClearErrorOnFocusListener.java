/*
 * Clears the rename field's error when the input gains focus, leaving it untouched when focus is
 * lost.
 */
package com.elrifen.jni.async;

import android.view.View;

public final class ClearErrorOnFocusListener implements View.OnFocusChangeListener {
    public final RenameActivity owner;

    public ClearErrorOnFocusListener(RenameActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            this.owner.nameLayout.setError(null);
        }
    }
}
