/*
 * Carries the user name, message and follow-up runnable of a server sign-out request and hands
 * them to SessionApplication.logout when the request completes.
 */
package com.elrifen.jni.async;

import android.app.Activity;

import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.google.gson.JsonObject;

public final class LogoutCallback extends ResponseHandler<JsonObject> {
    public final ParamRunnable<Activity> callback;
    public final SessionApplication owner;
    /**
     * Picks logout's screen: empty or null opens the welcome screen with the stored user name,
     * otherwise the sign-in screen with this one.
     */
    public final String userName;
    /**
     * Sent as the Message extra of whichever screen logout opens.
     */
    public final String message;

    public LogoutCallback(SessionApplication sessionApplication, String userName, String message, ParamRunnable<Activity> paramRunnable) {
        this.owner = sessionApplication;
        this.userName = userName;
        this.message = message;
        this.callback = paramRunnable;
    }

    @Override // com.elrifen.jni.callback3.ResponseHandler
    public final void onFail(HttpFailure failure) {
        // The failure details are not used.
        // The logout runs whether the server call succeeded or failed.
        this.owner.logout(this.userName, this.message, this.callback);
    }

    @Override // com.elrifen.jni.callback3.ResponseHandler
    public final void onSucc(JsonObject response) {
        this.owner.logout(this.userName, this.message, this.callback);
    }
}
