/*
 * Configures the shared mailbox-input screen for a password reset, using request-type code 2 and
 * its own title and button texts. Requesting a code sends the entered username and password
 * through resetPasswordAsync. On success it stores the time of the request and opens mailbox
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

public class ResetAccountActivity extends MailboxInputActivity {

    @Override
    public final int getRequestType() {
        return 2;
    }

    @Override
    public final String getTitleText() {
        return AppUtils.getString(R.string.auth_reset_account_title);
    }

    @Override
    public final String getSubmitButtonText() {
        return AppUtils.getString(R.string.auth_reset_password_btn);
    }

    @Override
    public final void requestVerifyCode() {
        loading.show();
        ApiHolder.ApiClient.resetPasswordAsync(
                getUsername(),
                getPassword(),
                new ResponseHandler<JsonObject>() {
                    @Override
                    public final void onSucc(JsonObject object) {
                        // elapsedRealtime counts from boot, so this stamp is only comparable with
                        // other elapsedRealtime readings from the same boot. The key is the same
                        // one the sign-up screen writes.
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
