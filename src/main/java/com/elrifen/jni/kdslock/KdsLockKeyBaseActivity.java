/*
 * Base screen for adding a key to one slot of a lock; subclasses supply the key value, key type
 * and command type. onCreate looks up the lock from "LockID" and the slot from "KeyAddIndex",
 * closes the screen if either is missing, and builds lockKey from them. createKey then sends the
 * key either over Wi-Fi through LockCommands or by queuing loadKeyTask for lockManager.
 * KeyTaskCallback and KeyLoadCallback report back through finishWithResult, onKeyCreated or
 * onCreateFailed, and sendKeyToLock posts lockKey to the server.
 */
package com.elrifen.jni.kdslock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elrifen.home.model.AlfredError;
import com.elrifen.home.model.KdsLock;
import com.elrifen.home.model.KdsLockKey;
import com.elrifen.jni.async.Converter;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.data.DeviceManagerFacade;
import com.elrifen.jni.device.LockCommands;
import com.elrifen.jni.helpers.ApiHolder;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public abstract class KdsLockKeyBaseActivity extends BaseLockActivity {
    public static final int defaultIndex = 0;

    /**
     * A single reusable task; startLoading queues this same instance each time.
     */
    public final KeyLoadTask loadKeyTask = new KeyLoadTask(this);
    /**
     * Read from the "CreateViaWifi" extra, which defaults to false. Wi-Fi is used only when this
     * is true and the lock is Wi-Fi reachable.
     */
    public boolean createViaWifi;
    /**
     * The slot for the new key; onCreate ensures it is zero or more before the screen is built.
     */
    public int keyAddIndex;
    public KdsLock lock;

    public KdsLockKey lockKey;

    public abstract String getKeyValue();

    public abstract byte getKeyType();

    public abstract byte getCommandType();

    /**
     * Hook for subclasses that does nothing by default; it runs after the lockManager path
     * succeeds.
     */
    public void onKeyCreated() {
    }

    /**
     * Hook for subclasses; it gets the error description from the Wi-Fi path and null from the
     * lockManager path.
     */
    public void onCreateFailed(String error) {
    }

    /**
     * Only sets RESULT_OK with lockKey under "LockKey"; it does not finish the screen.
     */
    public void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("LockKey", lockKey);
        setResult(Activity.RESULT_OK, intent);
    }

    public void startLoading() {
        addTask(loadKeyTask);
    }

    /**
     * Both outcomes hide the loading indicator and set the result, so the caller gets lockKey back
     * even when the upload fails.
     */
    public final void sendKeyToLock() {
        ArrayList<KdsLockKey> keys = new ArrayList<>();
        keys.add(lockKey);
        loading.show();
        ApiHolder.deviceShareApi.postKeys(lock.getDid(), keys, null, new ResponseHandler<JsonObject>() {
            @Override
            public void onSucc(JsonObject jsonObject) {
                loading.hide();
                finishWithResult();
            }

            @Override
            public void onFail(HttpFailure failure) {
                loading.hide();
                finishWithResult();
            }
        });
    }

    /**
     * Example: if createViaWifi is true but the lock is not Wi-Fi reachable, the key is sent by
     * queuing loadKeyTask instead.
     */
    public final void createKey() {
        if (createViaWifi && lock.isWifiAccessable()) {
            loading.show();
            LockCommands.getInstance().addPinCode(lock.getMasterID(), lock.getDeviceID(),
                    getCommandType(), keyAddIndex, getKeyValue(), new KeyTaskCallback(this));
        } else {
            startLoading();
        }
    }

    public final class KeyLoadTask implements Runnable {
        private final KdsLockKeyBaseActivity activity;

        public KeyLoadTask(KdsLockKeyBaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Loading is shown here because createKey shows it only on the Wi-Fi branch.
            activity.loading.show();
            activity.lockManager.addLockCode(activity.getCommandType(), activity.keyAddIndex, activity.getKeyValue(), new KeyLoadCallback(this));
        }

        public final class KeyLoadCallback implements Converter<byte[], AlfredError> {
            private final KeyLoadTask task;

            public KeyLoadCallback(KeyLoadTask task) {
                this.task = task;
            }

            @Override
            public void onSucc(byte[] bytes) {
                task.activity.loading.hide();
                task.activity.onKeyCreated();
            }

            @Override
            public void onFail(AlfredError error) {
                task.activity.loading.hide();
                task.activity.onCreateFailed(null);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Tracks whether super.onCreate has been reached, so the catch block calls it at most
        // once.
        boolean superCalled = false;
        try {
            // The lock and key index must be valid before super.onCreate runs. Any exception,
            // including these checks, closes the screen.
            lock = DeviceManagerFacade.getInstance().getLock(getIntent().getStringExtra("LockID"));
            if (lock == null) {
                throw new IllegalArgumentException("Missing input argument LockID!");
            }
            keyAddIndex = getIntent().getIntExtra("KeyAddIndex", -1);
            if (keyAddIndex < 0) {
                throw new IllegalArgumentException("Missing input argument KeyAddIndex!");
            }
            createViaWifi = getIntent().getBooleanExtra("CreateViaWifi", false);
            lockKey = new KdsLockKey();
            lockKey.setIndex(keyAddIndex);
            lockKey.setType(getKeyType());
            // Set before the call, so an exception thrown inside super.onCreate does not lead to
            // calling it a second time.
            superCalled = true;
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            // Android requires super.onCreate on every path, so it is still called after finish()
            // when a check fails first.
            finish();
            if (!superCalled) {
                super.onCreate(savedInstanceState);
            }
        }
    }
}
