/*
 * Runnable that shows the admin-codes reset failure string as the error on the second input of the
 * change-admin-codes activity. It reaches that activity through the reset result callback's parent
 * chain.
 */
package com.elrifen.home.ui.kdslock;

import com.elrifen.home.R;
import com.elrifen.jni.util.AppUtils;

public final class KdsLockChangeAdminCodesFailRunnable
implements Runnable {
    public final KdsLockChangeAdminCodesActivity.ResetCodesCallback.ResetResultCallback owner;

    public KdsLockChangeAdminCodesFailRunnable(KdsLockChangeAdminCodesActivity.ResetCodesCallback.ResetResultCallback callback) {
        this.owner = callback;
    }

    @Override
    public final void run() {
        this.owner.parent.outer.secondInput.setError(AppUtils.getString(R.string.lock_admin_codes_reset_fail));
    }
}
