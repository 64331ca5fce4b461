/*
 * Adapts the generic lock-key list to fingerprints. It supplies the code type 2 and key type 4,
 * the title, a label for each index, and an index check against the lock's fingerprint limit. New
 * entries open KdsLockTouchKeyCreateActivity for the chosen slot. canAddKey returns false and
 * prepareNewKey does nothing.
 */
package com.elrifen.home.ui.kdslock;

import android.content.Intent;

import com.elrifen.home.R;
import com.elrifen.jni.kdslock.LockKeysActivity;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.jni.util.SnackbarUtils;

public class KdsLockTouchKeysActivity extends LockKeysActivity {

    @Override public final boolean canAddKey() {
        return false;
    }

    @Override
    public final boolean validateNewIndex(int index) {
        // An index the lock rejects shows a snackbar that includes the lock's maximum fingerprint
        // count, and the new key is refused.
        if (!lock.isLegalFingerprintIndex(index)) {
            SnackbarUtils.showMessage(contentView,
                    AppUtils.getString(R.string.lock_fingerprint_create_dined,
                            lock.getMaxFingerprintSupportNumber()),
                    -1);
            return false;
        }
        return true;
    }

    @Override public final byte getLockCodeType() {
        return 2;
    }

    @Override
    public final Intent newKeyIntent(int index) {
        // The extras carry the lock id, the chosen slot and a Wi-Fi flag, which is true for every
        // enrollment started from here.
        Intent intent = new Intent(this, KdsLockTouchKeyCreateActivity.class);
        intent.putExtra("LockID", lockId);
        intent.putExtra("KeyAddIndex", index);
        intent.putExtra("CreateViaWifi", true);
        return intent;
    }

    @Override public final byte getKeyType() {
        return 4;
    }

    @Override public final String getTitleText() {
        return AppUtils.getString(R.string.lock_fingerprints);
    }

    @Override public final String describeIndex(int index) {
        return AppUtils.getString(R.string.lock_fingerprint_tmpl, index);
    }

    @Override
    public final void prepareNewKey() {
    }
}
