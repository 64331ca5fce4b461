/*
 * Focus listener that refreshes the edit screen's confirm state from the current name text when
 * the field gains focus; losing focus does nothing.
 */
package com.elrifen.jni.family;

import android.view.View;

import com.elrifen.home.ui.family.MemberProfileEditActivity;

public final class MemberProfileNameFocusListener implements View.OnFocusChangeListener {
    public final MemberProfileEditActivity activity;

    public MemberProfileNameFocusListener(MemberProfileEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            MemberProfileEditActivity.updateConfirmState(this.activity, this.activity.nameInput.getText().toString());
        }
    }
}
