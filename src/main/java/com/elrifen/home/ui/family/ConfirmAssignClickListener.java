/*
 * Handles the confirm tap on the member key-assignment screen. It logs the selected and reassigned
 * keys and marks the activity as reassigned when there are any. It then shows the loading view and
 * sends the member's id, name, avatar, the selected keys and the reassigned keys to updatePerson,
 * with a MemberAssignKeysCallback bound to the same activity as the result handler.
 */
package com.elrifen.home.ui.family;

import android.view.View;

import com.elrifen.jni.family.MemberAssignKeysCallback;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.home.model.FamilyKey;

import java.util.List;

public final class ConfirmAssignClickListener implements View.OnClickListener {

    public final MemberAssignKeysActivity activity;

    public ConfirmAssignClickListener(MemberAssignKeysActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        List<FamilyKey> completeKeys = activity.keySelection.getKeys();
        activity.printFormattedChunked("# completed keys: %s", AppUtils.listToString(completeKeys));
        activity.printFormattedChunked("# reassigned    : %s", AppUtils.listToString(activity.reassignedKeys));

        // This listener only ever sets the flag to true; an empty reassigned list leaves it as it
        // was.
        if (activity.reassignedKeys.size() > 0) {
            activity.reassigned = true;
        }
        activity.loading.show();
        ApiHolder.personApi.updatePerson(activity.member.getId(), activity.member.getName(), activity.member.getAvator(), completeKeys, activity.reassignedKeys, new MemberAssignKeysCallback(activity));
    }
}
