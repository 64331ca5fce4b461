/*
 * Configures the shared mailbox-input screen for registration, using request-type code 1 and the
 * sign-up string as both title and button text. Requesting a code sends the entered username and
 * password through fetchAccountAsync. On success it stores the request time and opens mailbox
 * verification; on failure it shows the server message in a snackbar.
 */
package com.elrifen.home.ui.auth;

import android.os.SystemClock;

import com.elrifen.home.R;
import com.elrifen.jni.authinput.MailboxInputActivity;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.jni.util.SharedPrefs;
import com.elrifen.jni.util.SnackbarUtils;
import com.google.gson.JsonObject;

public class SignUpActivity extends MailboxInputActivity {

    @Override
    public final int getRequestType() {
        return 1;
    }

    @Override
    public final String getTitleText() {
        return AppUtils.getString(R.string.auth_sign_up);
    }

    @Override
    public final String getSubmitButtonText() {
        return AppUtils.getString(R.string.auth_sign_up);
    }

    @Override
    public final void requestVerifyCode() {
        loading.show();
        ApiHolder.ApiClient.fetchAccountAsync(
                getUsername(),
                getPassword(),
                new ResponseHandler<JsonObject>() {
                    @Override
                    public final void onSucc(JsonObject object) {
                        // This is the same key the reset screen writes, again an elapsedRealtime
                        // value, so both flows share one stamp of the last code request. It is
                        // stored before mailbox verification opens.
                        SharedPrefs.put("verify-code-req-time", SystemClock.elapsedRealtime());
                        openMailboxVerification();
                        loading.dismiss();
                    }

                    @Override
                    public final void onFail(HttpFailure object) {
                        final HttpFailure httpFailure = (HttpFailure) object;
                        loading.dismiss();

                        SnackbarUtils.showMessage(getContentView(), httpFailure.message, -1);
                    }
                }
        );
    }

}
