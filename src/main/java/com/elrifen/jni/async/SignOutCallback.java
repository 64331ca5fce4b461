/*
 * Defers a sign-out: once the queued work reports back, success or failure alike, it sends the
 * server sign-out through requestSignOut.
 */
package com.elrifen.jni.async;

import android.app.Activity;

import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.google.gson.JsonObject;

public final class SignOutCallback extends ResponseHandler<JsonObject> {
    public final ParamRunnable<Activity> callback;
    public final SessionApplication owner;
    /**
     * Always null, so the LogoutCallback chain ends in logout's welcome-screen branch, which shows
     * the stored user name.
     */
    public final String userName;
    /**
     * Passed unchanged down to logout as the Message extra.
     */
    public final String message;

    public SignOutCallback(SessionApplication sessionApplication, String message, ParamRunnable<Activity> paramRunnable) {
        this.owner = sessionApplication;
        this.userName = null;
        this.message = message;
        this.callback = paramRunnable;
    }

    @Override // com.elrifen.jni.callback3.ResponseHandler
    public final void onFail(HttpFailure failure) {
        SessionApplication.requestSignOut(this.owner, this.userName, this.message, this.callback);
    }

    @Override // com.elrifen.jni.callback3.ResponseHandler
    public final void onSucc(JsonObject response) {
        SessionApplication.requestSignOut(this.owner, this.userName, this.message, this.callback);
    }
}
