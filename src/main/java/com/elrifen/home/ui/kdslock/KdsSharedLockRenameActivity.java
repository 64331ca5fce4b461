/*
 * Renames a lock shared with the user, using the RenameActivity base for the name field. The new
 * name goes first to /v1/share/update with the share id. Only on success is it sent to the account
 * alias change, whose result KdsSharedLockRenameCallback handles. Back, the home button, an
 * unchanged name and both failure paths all end in finishWithResult.
 */
package com.elrifen.home.ui.kdslock;

import android.text.TextUtils;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.elrifen.home.R;
import com.elrifen.home.model.SharedKey;
import com.elrifen.jni.async.RenameActivity;
import org.greenrobot.eventbus.EventBus;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.event.DevicesChangedEvent;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class KdsSharedLockRenameActivity extends RenameActivity {
    public String deviceId;
    public String sharedKeyId;
    public String sharedKeyName;

    @Override
    public final void onPreSetup() {
        deviceId = getIntent().getStringExtra("DeviceID");
        if (TextUtils.isEmpty(deviceId)) {
            throw new IllegalArgumentException("Missing input argument DeviceID!");
        }

        sharedKeyId = getIntent().getStringExtra("SharedKeyID");
        if (TextUtils.isEmpty(sharedKeyId)) {
            throw new IllegalArgumentException("Missing input argument SharedKeyID!");
        }

        sharedKeyName = getIntent().getStringExtra("SharedKeyName");
        if (TextUtils.isEmpty(sharedKeyName)) {
            throw new IllegalArgumentException("Missing input argument SharedKeyName!");
        }
    }

    @Override
    public final String getHintText() {
        return AppUtils.getString(R.string.binding_lock_rename_hint);
    }

    @Override
    public final String getInitialName() {
        return sharedKeyName;
    }

    @Override
    public final void onConfirm() {
        // An unchanged name skips both network calls but still posts the change event through
        // finishWithResult.
        if (sharedKeyName.equals(getNameText())) {
            finishWithResult();
            return;
        }

        loading.show();
        JSONObject params = new JSONObject();
        try {
            params.put("shareid", sharedKeyId);
            params.put("devalias", getNameText());
        } catch (JSONException ignored) {}
        ApiHolder.apiClient.request("/v1/share/update", params, new ResponseHandler<SharedKey>() {
            @Override
            public final void onSucc(SharedKey key) {
                // The alias change runs only after the share update succeeds.
                ApiHolder.accountApi.changeAliasName(deviceId, getNameText(),
                        new KdsSharedLockRenameCallback(KdsSharedLockRenameActivity.this));
            }

            @Override
            public final void onFail(HttpFailure t) {
                // A failed share update closes the screen without showing a message.
                finishWithResult();
            }
        });
    }

    public static final int REQUEST_NONE = 0;

    /**
     * Posts DevicesChangedEvent(true), dismisses loading and closes the activity.
     */
    public final void finishWithResult() {
        EventBus.getDefault().post(new DevicesChangedEvent(true));
        loading.dismiss();
        finish();
    }

    /**
     * Back goes through finishWithResult, so the change event is posted here as well.
     */
    @Override
    public final void onBackPressed() {
        finishWithResult();
    }

    /**
     * Only the toolbar home item is handled here; every other item goes to the base class.
     */
    @Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem info) {
        if (info.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(info);
        }

        finishWithResult();
        return true;
    }
}
