/*
 * Moves the setup sequence on after a sign-in request, or logs the user out when the server
 * rejects it.
 */
package com.elrifen.jni.setup;

import com.elrifen.home.model.SigninBean;
import com.elrifen.jni.async.SessionApplication;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import kotlin.jvm.internal.Intrinsics;

public final class SigninCallback extends ResponseHandler<SigninBean> {
    public final SetupActivity activity;

    public SigninCallback(SetupActivity activity) {
        this.activity = activity;
    }

    @Override // com.elrifen.jni.callback3.ResponseHandler
    public final void onSucc(SigninBean signinBean) {
        Intrinsics.checkNotNullParameter(signinBean, "data");
        activity.nextStep();
    }

    @Override // com.elrifen.jni.callback3.ResponseHandler
    public final void onFail(HttpFailure error) {
        Intrinsics.checkNotNullParameter(error, "err");
        // Code 1009 and any code of zero or below do not log out; the sequence just moves on, as
        // on success.
        if (error.code == 1009 || error.code <= 0) {
            activity.nextStep();
        } else {
            SessionApplication.instance.logout(null, error.message, null);
        }
    }
}
