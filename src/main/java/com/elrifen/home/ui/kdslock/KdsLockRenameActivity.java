package com.elrifen.home.ui.kdslock;

import android.view.MenuItem;

import com.elrifen.home.R;
import com.elrifen.home.model.KdsLock;
import com.elrifen.jni.async.RenameActivity;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.data.DeviceManagerFacade;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.util.AppUtils;
import com.google.gson.JsonObject;

import java.util.Collections;

/**
 * Rename screen of an owned lock ("LockID"): the name goes to the lock's cloud data first, then
 * to the account's device alias (KdsLockRenameCallback).
 */
public class KdsLockRenameActivity extends RenameActivity {
    public KdsLock lock;

    @Override
    public final void onPreSetup() {
        lock = DeviceManagerFacade.getInstance().getLock(getIntent().getStringExtra("LockID"));
        if (lock == null) {
            throw new IllegalArgumentException("Missing input argument LockID!");
        }
    }

    @Override
    public final String getHintText() {
        return AppUtils.getString(R.string.binding_lock_rename_hint);
    }

    @Override
    public final String getInitialName() {
        return lock.getExt().getName();
    }

    @Override
    public final void onConfirm() {
        if (getNameText().equals(lock.getExt().getName())) {
            finish();
            return;
        }
        loading.show();
        ApiHolder.deviceShareApi.postInfo(lock.getDid(), Collections.singletonMap("name", getNameText()), new UpdateCallback(this));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Result of the lock data update; on success the local name is set and the alias request
     * follows, a failure just closes the screen.
     */
    public static final class UpdateCallback extends ResponseHandler<JsonObject> {
        public final KdsLockRenameActivity outer;

        public UpdateCallback(KdsLockRenameActivity outer) {
            this.outer = outer;
        }

        @Override
        public final void onSucc(JsonObject result) {
            outer.lock.getExt().setName(outer.getNameText());
            ApiHolder.accountApi.changeAliasName(outer.lock.getDeviceID(), outer.getNameText(), new KdsLockRenameCallback(this));
        }

        @Override
        public final void onFail(HttpFailure failure) {
            outer.loading.dismiss();
            outer.finish();
        }
    }
}
