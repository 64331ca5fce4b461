package com.elrifen.home.ui.kdslock;

import android.content.Intent;

import com.elrifen.home.R;
import com.elrifen.jni.kdslock.LockKeysActivity;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.jni.util.SnackbarUtils;
import com.google.android.material.snackbar.Snackbar;

/**
 * List of PIN keys on a lock; new keys open KdsLockPinKeyCreateActivity.
 */
public class KdsLockPinKeysActivity extends LockKeysActivity {
    @Override
    public final void prepareNewKey() {
    }

    @Override
    public final boolean canAddKey() {
        return true;
    }

    @Override
    public final boolean validateNewIndex(int index) {
        // An index outside the lock's range is refused with the maximum number of PIN keys.
        if (lock.isLegalPinKeyIndex(index)) return true;
        SnackbarUtils.showMessage(contentView, AppUtils.getString(R.string.lock_pin_key_create_dined, lock.getMaxPinKeySupportNumber()), Snackbar.LENGTH_SHORT);
        return false;
    }

    @Override
    public final byte getLockCodeType() {
        // Lock code type 1 is the PIN type, as in KdsLockPinKeyCreateActivity.
        return 1;
    }

    @Override
    public final Intent newKeyIntent(int keyAddIndex) {
        Intent intent = new Intent(this, KdsLockPinKeyCreateActivity.class);
        intent.putExtra("LockID", lockId);
        intent.putExtra("KeyAddIndex", keyAddIndex);
        intent.putExtra("CreateViaWifi", true);
        return intent;
    }

    @Override
    public final byte getKeyType() {
        return 0;
    }

    @Override
    public final String describeIndex(int index) {
        return AppUtils.getString(R.string.lock_pin_key_tmpl, index);
    }

    @Override
    public final String getTitleText() {
        return AppUtils.getString(R.string.lock_pin_keys);
    }
}
