/*
 * Click handler for the permission level screen: each click passes the code of
 * SharedKey.Level.FAMILY to applyLevel, whatever is selected at the time.
 */
package com.elrifen.jni.sharedkeys;

import android.view.View;

import com.elrifen.home.model.SharedKey;
import com.elrifen.home.ui.sharedkey.PermissionLevelActivity;

public final class FamilyLevelClickListener implements View.OnClickListener {

    public final PermissionLevelActivity activity;

    public FamilyLevelClickListener(PermissionLevelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.applyLevel(SharedKey.Level.FAMILY.toCode());
    }
}
