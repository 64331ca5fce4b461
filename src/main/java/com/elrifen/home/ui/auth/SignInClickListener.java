/*
 * Submits the sign-in form. It shows the activity's loading indicator and sends the typed username
 * and password through signInAsync. On success the other activities are closed, the main screen is
 * entered, the indicator is dismissed and this activity finishes. On failure the indicator is
 * dismissed and the server message appears in a snackbar, leaving the form open for another
 * attempt.
 */
package com.elrifen.home.ui.auth;

import android.view.View;

import com.elrifen.home.model.SigninBean;
import com.elrifen.jni.async.SessionApplication;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.cloudapi.AccountApi;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.util.SnackbarUtils;

public final class SignInClickListener implements View.OnClickListener {

    public final SignInActivity activity;

    public SignInClickListener(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.loading.show();
        final AccountApi api = ApiHolder.ApiClient;
        api.signInAsync(SignInActivity.getUserName(activity), activity.passwordInput.getEditableText().toString(),
                new ResponseHandler<SigninBean>() {
                    @Override
                    public final void onSucc(SigninBean resp) {
                        SessionApplication.finishOtherActivities(activity);
                        // The main screen is started from this activity while it is still alive;
                        // the activity finishes only afterward.
                        SessionApplication.instance.enterMainScreen(activity);

                        activity.loading.dismiss();

                        activity.finish();
                    }

                    @Override
                    public final void onFail(HttpFailure object) {
                        final HttpFailure failure = (HttpFailure) object;
                        activity.loading.dismiss();

                        SnackbarUtils.showMessage(activity.getContentView(), failure.message, -1);
                    }
                });
    }
}
