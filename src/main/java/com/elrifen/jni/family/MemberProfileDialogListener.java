/*
 * Click listener that only opens the activity's remove dialog; no request is sent from this click.
 */
package com.elrifen.jni.family;

import android.view.View;

import com.elrifen.home.ui.family.MemberProfileEditActivity;

public final class MemberProfileDialogListener implements View.OnClickListener {
    public final MemberProfileEditActivity activity;

    public MemberProfileDialogListener(MemberProfileEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.removeDialog.show();
    }
}
