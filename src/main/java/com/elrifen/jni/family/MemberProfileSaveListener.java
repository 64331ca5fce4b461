/*
 * Click listener that saves a renamed member, and closes the screen at once when the name is
 * unchanged.
 */
package com.elrifen.jni.family;

import android.view.View;

import com.elrifen.home.ui.family.MemberProfileEditActivity;
import com.elrifen.jni.helpers.ApiHolder;

public final class MemberProfileSaveListener implements View.OnClickListener {
    public final MemberProfileEditActivity activity;

    public MemberProfileSaveListener(MemberProfileEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String newName = this.activity.nameInput.getText().toString();
        // The comparison is exact, and an unchanged name sends no request and skips the loading
        // dialog.
        if (this.activity.member.getName().equals(newName)) {
            this.activity.finish();
            return;
        }
        this.activity.loading.show();
        // Only the name changes; the avatar and keys are sent back as the member currently holds
        // them.
        ApiHolder.personApi.updatePerson(this.activity.member.getId(), newName, this.activity.member.getAvator(), this.activity.member.getKeys(), null, new MemberProfileEditCallback(this.activity));
    }
}
