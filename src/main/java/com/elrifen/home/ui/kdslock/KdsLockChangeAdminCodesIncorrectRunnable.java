/*
 * Runnable that shows the incorrect-admin-codes string as the error on the first input of the
 * change-admin-codes activity. It reaches that activity through the verify result callback's
 * parent chain.
 */
package com.elrifen.home.ui.kdslock;

import com.elrifen.home.R;
import com.elrifen.jni.util.AppUtils;

public final class KdsLockChangeAdminCodesIncorrectRunnable
implements Runnable {
    public final KdsLockChangeAdminCodesActivity.VerifyCodesCallback.VerifyResultCallback owner;

    public KdsLockChangeAdminCodesIncorrectRunnable(KdsLockChangeAdminCodesActivity.VerifyCodesCallback.VerifyResultCallback callback) {
        this.owner = callback;
    }

    @Override
    public final void run() {
        this.owner.parent.outer.firstInput.setError(AppUtils.getString(R.string.lock_admin_codes_reset_incorrect));
    }
}
