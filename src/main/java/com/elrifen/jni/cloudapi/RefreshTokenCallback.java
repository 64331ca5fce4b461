/*
 * Wraps the caller's handler for a token refresh. A successful SigninBean is first stored through
 * AccountManager and then forwarded, and a failure is forwarded unchanged. A null wrapped handler
 * is allowed and is just skipped.
 */
package com.elrifen.jni.cloudapi;

import com.elrifen.home.model.SigninBean;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.account.AccountManager;

public final class RefreshTokenCallback extends ResponseHandler<SigninBean> {

    public final ResponseHandler callback;

    public RefreshTokenCallback(final ResponseHandler callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void onFail(HttpFailure failure) {
        if (callback != null)
            callback.onFail(failure);
    }

    @Override
    public void onSucc(SigninBean data) {
        // To save SigninInfo
        AccountManager.getInstance().saveSignin(data);
        if (callback != null)
            callback.onSucc(data);
    }

}
