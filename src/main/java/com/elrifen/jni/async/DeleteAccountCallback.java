/*
 * Finishes account deletion on the client by signing out locally once the server replies, whatever
 * the reply was.
 */
package com.elrifen.jni.async;

import com.elrifen.home.ui.auth.DeleteAccountFinisher;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.google.gson.JsonObject;

public final class DeleteAccountCallback extends ResponseHandler<JsonObject> {
    /**
     * signOut casts its argument to Activity and runs it on that Activity's UI thread after the
     * sign-in screen is started.
     */
    public final ParamRunnable callback;
    public final SessionApplication owner;

    public DeleteAccountCallback(SessionApplication sessionApplication, DeleteAccountFinisher deleteAccountFinisher) {
        this.owner = sessionApplication;
        this.callback = deleteAccountFinisher;
    }

    @Override // com.elrifen.jni.callback3.ResponseHandler
    public final void onFail(HttpFailure httpFailure) {
        // A failed reply still signs out, so the stored sign-in record is deleted and the sign-in
        // screen opens either way.
        SessionApplication.signOut(this.owner, this.callback);
    }

    @Override // com.elrifen.jni.callback3.ResponseHandler
    public final void onSucc(JsonObject jsonObject) {
        SessionApplication.signOut(this.owner, this.callback);
    }
}
