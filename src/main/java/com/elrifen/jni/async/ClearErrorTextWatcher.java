/*
 * Clears the rename field's error on every text change, so an error from a failed confirm
 * disappears as soon as the user types. The before and after callbacks do nothing.
 */
package com.elrifen.jni.async;

import android.text.Editable;
import android.text.TextWatcher;

public final class ClearErrorTextWatcher implements TextWatcher {
    public final RenameActivity owner;

    public ClearErrorTextWatcher(RenameActivity owner) {
        this.owner = owner;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        this.owner.nameLayout.setError(null);
    }
}
