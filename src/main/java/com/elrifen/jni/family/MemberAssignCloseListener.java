/*
 * Click listener that closes the key assignment screen by finishing its activity, without sending
 * any request.
 */
package com.elrifen.jni.family;

import android.view.View;

import com.elrifen.home.ui.family.MemberAssignKeysActivity;

public final class MemberAssignCloseListener implements View.OnClickListener {
    public final MemberAssignKeysActivity activity;

    public MemberAssignCloseListener(MemberAssignKeysActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();
    }
}
