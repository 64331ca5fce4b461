/*
 * Submits the welcome sign-in. It shows the loading indicator and calls signInAsync with the
 * activity's fixed userName and the typed password. On success the other activities are closed,
 * the main screen is entered, the indicator is dismissed and this activity finishes. On failure
 * the indicator is dismissed and the server message appears in a snackbar, leaving the screen open
 * for another try.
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

public final class WelcomeSignInClickListener implements View.OnClickListener {

    public final WelcomeSignInActivity activity;

    public WelcomeSignInClickListener(WelcomeSignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.loading.show();
        final AccountApi api = ApiHolder.ApiClient;
        // initViews throws when the UserName extra is empty, so userName is non-empty by the time
        // this listener can be tapped.
        api.signInAsync(activity.userName, activity.passwordInput.getEditableText().toString(),
                new ResponseHandler<SigninBean>() {
                    @Override
                    public final void onSucc(SigninBean resp) {
                        SessionApplication.finishOtherActivities(activity);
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
