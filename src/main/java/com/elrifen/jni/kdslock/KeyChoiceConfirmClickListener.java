/*
 * Closes the key choice screen with a result that says how the chosen keys differ from those first
 * selected. Added keys are chosen minus selected; removed keys come from AppUtils.difference of
 * selected against chosen. If neither list has entries, the result is RESULT_CANCELED with no
 * data. Otherwise the lock id, both lists and the selected owners are returned with RESULT_OK.
 */
package com.elrifen.jni.kdslock;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.elrifen.home.ui.kdslock.KdsLockKeyChoiceActivity;
import com.elrifen.jni.collections.ListUtils;
import com.elrifen.jni.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public final class KeyChoiceConfirmClickListener implements View.OnClickListener {
    public final KdsLockKeyChoiceActivity activity;

    public KeyChoiceConfirmClickListener(KdsLockKeyChoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        ListUtils.logList(activity.selectedKeys);
        ListUtils.logList(activity.chosenKeys);
        List increased = new ArrayList(activity.chosenKeys);
        // removeAll drops every chosen key that is also in selectedKeys, duplicates included.
        // Example: chosen [1,2,3] and selected [2,3] give increased [1].
        increased.removeAll(activity.selectedKeys);
        ListUtils.logList(increased);
        List decreased = AppUtils.difference(activity.selectedKeys, activity.chosenKeys);
        ListUtils.logList(decreased);
        if (increased.size() == 0 && decreased.size() == 0) {
            activity.setResult(Activity.RESULT_CANCELED);
        } else {
            ListUtils.logItems(activity.selectedOwners);
            Intent data = new Intent();
            data.putExtra("KeyChoiceLockID", activity.lockId);
            data.putExtra("KeyChoiceIncreased", new ArrayList(increased));
            data.putExtra("KeyChoiceDecreased", new ArrayList(decreased));
            data.putExtra("KeyChoiceReassigned", new ArrayList(activity.selectedOwners));
            activity.setResult(Activity.RESULT_OK, data);
        }
        activity.finish();
    }
}
