/*
 * Runnable that dismisses the records activity's loading indicator and shows an indefinite
 * snackbar with the records sync error string. It reaches the activity through
 * LockRecordCallbackML2's outer reference.
 */
package com.elrifen.home.ui.kdslock;

import com.elrifen.home.R;
import com.elrifen.jni.util.SnackbarUtils;

public final class KdsLockRecordsSyncErrorSecondRunnable
implements Runnable {
    public final KdsLockRecordsActivity.LockRecordCallbackML2 owner;

    public KdsLockRecordsSyncErrorSecondRunnable(KdsLockRecordsActivity.LockRecordCallbackML2 lockRecordCallbackML2) {
        this.owner = lockRecordCallbackML2;
    }

    @Override
    public final void run() {
        this.owner.outer.loading.dismiss();
        SnackbarUtils.showIndefinite(R.string.device_records_sync_err, this.owner.outer.contentView);
    }
}
