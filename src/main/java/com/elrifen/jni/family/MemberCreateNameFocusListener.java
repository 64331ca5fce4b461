/*
 * Focus listener that re-checks the trimmed name as soon as the name field gains focus, so the
 * check's state is current before the user types.
 */
package com.elrifen.jni.family;

import android.view.View;

import com.elrifen.home.ui.family.MemberCreateActivity;

public final class MemberCreateNameFocusListener implements View.OnFocusChangeListener {
    public final MemberCreateActivity activity;

    public MemberCreateNameFocusListener(MemberCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            MemberCreateActivity.validateName(this.activity, this.activity.nameInput.getEditableText().toString().trim());
        }
    }
}
