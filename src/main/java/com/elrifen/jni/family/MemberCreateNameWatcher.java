/*
 * Text watcher that re-checks the name on every change to the create screen's name field; the
 * before and after hooks do nothing.
 */
package com.elrifen.jni.family;

import android.text.Editable;
import android.text.TextWatcher;

import com.elrifen.home.ui.family.MemberCreateActivity;

public final class MemberCreateNameWatcher implements TextWatcher {
    public final MemberCreateActivity activity;

    public MemberCreateNameWatcher(MemberCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence text, int pos, int arg2, int arg3) {
        // The text is passed as typed, without trimming, unlike in the focus listener and the
        // submit request.
        MemberCreateActivity.validateName(this.activity, text.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void afterTextChanged(Editable arg0) {
    }
}
