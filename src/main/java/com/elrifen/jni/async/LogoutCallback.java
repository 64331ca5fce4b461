package com.elrifen.jni.async;

import android.app.Activity;

import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.google.gson.JsonObject;

/**
 * Response handler that always ends in a local logout with the stored user name, message and
 * callback.
 */
public final class LogoutCallback extends ResponseHandler<JsonObject> {
    public final ParamRunnable<Activity> callback;
    public final SessionApplication owner;
    public final String userName;
    public final String message;

    public LogoutCallback(SessionApplication sessionApplication, String str, String str2, ParamRunnable<Activity> paramRunnable) {
        this.owner = sessionApplication;
        this.userName = str;
        this.message = str2;
        this.callback = paramRunnable;
    }

    @Override // com.elrifen.jni.callback3.ResponseHandler
    public final void onFail(HttpFailure obj) {
        // The cast checks the type only; the failure details are not used.
        HttpFailure httpFailure = (HttpFailure) obj;
        SessionApplication sessionApplication = this.owner;
        // The logout runs whether the server call succeeded or failed.
        sessionApplication.logout(this.userName, this.message, this.callback);
    }

    @Override // com.elrifen.jni.callback3.ResponseHandler
    public final void onSucc(JsonObject obj) {
        JsonObject jsonObject = (JsonObject) obj;
        SessionApplication sessionApplication = this.owner;
        sessionApplication.logout(this.userName, this.message, this.callback);
    }
}
