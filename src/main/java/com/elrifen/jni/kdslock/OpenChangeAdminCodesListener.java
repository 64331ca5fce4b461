/*
 * Click handler that opens the admin-code change screen from the basic settings activity, passing
 * its lockId as the LockID extra, without any further checks.
 */
package com.elrifen.jni.kdslock;

import android.content.Intent;
import android.view.View;

import com.elrifen.home.ui.kdslock.KdsLockBasicSettingsActivity;
import com.elrifen.home.ui.kdslock.KdsLockChangeAdminCodesActivity;

public final class OpenChangeAdminCodesListener implements View.OnClickListener {
    public OpenChangeAdminCodesListener(KdsLockBasicSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, KdsLockChangeAdminCodesActivity.class);
        intent.putExtra("LockID", activity.lockId);
        activity.startActivity(intent);
    }

    public final KdsLockBasicSettingsActivity activity;
}
