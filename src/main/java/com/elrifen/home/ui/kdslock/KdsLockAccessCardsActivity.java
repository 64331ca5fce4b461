/*
 * Lists a lock's access cards by specializing LockKeysActivity for code and key type 3. Adding is
 * always allowed, but a new slot must be a legal access-card index for the lock. newKeyIntent
 * opens KdsLockAccessCardCreateActivity for the chosen slot.
 */
package com.elrifen.home.ui.kdslock;

import android.content.Intent;

import com.elrifen.home.R;
import com.elrifen.jni.kdslock.LockKeysActivity;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.jni.util.SnackbarUtils;
import com.google.android.material.snackbar.Snackbar;

public class KdsLockAccessCardsActivity extends LockKeysActivity {
    @Override
    public final void prepareNewKey() {
    }

    @Override
    public final boolean canAddKey() {
        return true;
    }

    @Override
    public final boolean validateNewIndex(int index) {
        // On rejection, the snackbar shows the lock's maximum supported card count, and the caller
        // gets false.
        if (lock.isLegalAccessCardIndex(index)) return true;
        SnackbarUtils.showMessage(contentView, AppUtils.getString(R.string.lock_access_card_create_dined, lock.getMaxAccessCardSupportNumber()), Snackbar.LENGTH_SHORT);
        return false;
    }

    @Override
    public final byte getLockCodeType() {
        return 3;
    }

    @Override
    public final Intent newKeyIntent(int keyAddIndex) {
        // The extras carry the lock id, the slot to enrol and CreateViaWifi set to true.
        Intent intent = new Intent(this, KdsLockAccessCardCreateActivity.class);
        intent.putExtra("LockID", lockId);
        intent.putExtra("KeyAddIndex", keyAddIndex);
        intent.putExtra("CreateViaWifi", true);
        return intent;
    }

    @Override
    public final byte getKeyType() {
        return 3;
    }

    @Override
    public final String describeIndex(int index) {
        return AppUtils.getString(R.string.lock_access_card_tmpl, index);
    }

    @Override
    public final String getTitleText() {
        return AppUtils.getString(R.string.lock_access_cards);
    }
}
