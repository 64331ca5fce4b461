/*
 * Confirms the chosen permission level: the level code goes back to the caller as the OutputLevel
 * extra, and the screen closes.
 */
package com.elrifen.jni.sharedkeys;

import android.content.Intent;
import android.view.View;

import com.elrifen.home.model.SharedKey;
import com.elrifen.home.ui.sharedkey.PermissionLevelActivity;

public final class LevelConfirmClickListener implements View.OnClickListener {

    public final PermissionLevelActivity activity;

    public LevelConfirmClickListener(PermissionLevelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        // An activated family checkbox means FAMILY; any other state, including none activated,
        // returns GUEST. The -1 result is Activity.RESULT_OK.
        intent.putExtra("OutputLevel",
                (activity.familyCheckbox.isActivated() ? SharedKey.Level.FAMILY : SharedKey.Level.GUEST).toCode());
        activity.setResult(-1, intent);
        activity.finish();
    }
}
