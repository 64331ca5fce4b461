/*
 * Handles the tap that submits a password change. It shows the activity's loading indicator and
 * reads the stored account name and the old and new passwords. It then runs a three-stage
 * asynchronous chain: ChallengeActionSupplier fetches a challenge for the account name,
 * AuthRequestFunction sends both passwords, and TaskPosterConsumer hands the outcome to the
 * response handler. All three stages get the same request-type code, 0. On success the other
 * activities are closed and a sign-out is scheduled. On failure the indicator is dismissed and the
 * server message is shown in a snackbar.
 */
package com.elrifen.home.ui.auth;

import android.view.View;

import com.elrifen.home.model.AccountType;
import com.elrifen.home.model.SigninBean;
import com.elrifen.jni.account.AccountManager;
import com.elrifen.jni.async.SessionApplication;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.cloudapi.AccountApi;
import com.elrifen.jni.cloudapi.AuthRequestFunction;
import com.elrifen.jni.cloudapi.ChallengeActionSupplier;
import com.elrifen.jni.cloudapi.TaskPosterConsumer;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.util.SnackbarUtils;

import java9.util.concurrent.CompletableFuture;

public final class ChangePasswordClickListener implements View.OnClickListener {

    public final ChangePasswordActivity activity;

    public ChangePasswordClickListener(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.loading.show();
        final AccountApi api = ApiHolder.ApiClient;
        final AccountType accountType = AccountType.email;
        final String accountName = AccountManager.getInstance().getAccountName();
        final String oldPassword = ChangePasswordActivity.getOldPasswordText(activity);
        final String newPassword = ChangePasswordActivity.getNewPasswordText(activity);
        final ResponseHandler<SigninBean> handler = new ResponseHandler<SigninBean>() {
            @Override
            public final void onSucc(SigninBean resp) {
                SessionApplication.finishOtherActivities(activity);
                // The finisher receives this activity as its argument before scheduleSignOut is
                // given the finisher, so the argument is already in place when the sign-out uses
                // it.
                activity.finisher.argument = activity;
                SessionApplication.instance.scheduleSignOut(null, activity.finisher);
            }

            @Override
            public final void onFail(HttpFailure object) {
                final HttpFailure failure = (HttpFailure) object;
                // Only the failure path dismisses the indicator; on success it stays up while the
                // sign-out proceeds.
                activity.loading.dismiss();

                SnackbarUtils.showMessage(activity.getContentView(), failure.message, -1);
            }
        };
        CompletableFuture.supplyAsync(new ChallengeActionSupplier(api, accountName, 0))
                .thenApply(new AuthRequestFunction(api, oldPassword, newPassword, 0))
                .whenComplete(new TaskPosterConsumer(handler, 0));
    }
}
