package com.elrifen.jni.tasks;

import android.text.TextUtils;

import com.elrifen.home.base.BaseTaskObject;
import com.elrifen.home.model.RequestJsonObject;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.util.SharedPrefs;

/**
 * Keeps this device's push token (pref "emc-push-token") registered on the EMC server.
 */
public final class TaskExecutor extends BaseTaskObject {
    public static volatile TaskExecutor instance;

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    private static String pushToken() {
        return (String) SharedPrefs.get("", "emc-push-token");
    }

    /**
     * Removes the push token from the EMC server, for a sign-out; the handler gets the reply.
     */
    public void execute(ResponseHandler handler) {
        ApiHolder.emcServerConfig.postAsync("/v1/push-token-remove", new RequestJsonObject().add("pushToken", pushToken()), handler);
    }

    /**
     * Sends the stored push token for the signed-in account.
     */
    public void notifyTokenChanged() {
        String token = pushToken();
        if (TextUtils.isEmpty(token)) {
            trace("No push token yet");
            return;
        }
        ApiHolder.emcServerConfig.postAsync("/v1/push-token", new RequestJsonObject().add("pushToken", token), null);
    }
}
