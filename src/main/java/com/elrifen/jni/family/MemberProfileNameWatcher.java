/*
 * Text watcher that recomputes the edit screen's confirm state from the name text on every change;
 * only onTextChanged acts.
 */
package com.elrifen.jni.family;

import android.text.Editable;
import android.text.TextWatcher;

import com.elrifen.home.ui.family.MemberProfileEditActivity;

public final class MemberProfileNameWatcher implements TextWatcher {
    public final MemberProfileEditActivity activity;

    public MemberProfileNameWatcher(MemberProfileEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence text, int pos, int arg2, int arg3) {
        // The whole current text is passed, not just the span that changed.
        MemberProfileEditActivity.updateConfirmState(this.activity, text.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void afterTextChanged(Editable arg0) {
    }
}
