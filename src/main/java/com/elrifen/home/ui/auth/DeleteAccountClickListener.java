/*
 * Handles the tap that confirms account deletion. It reads the typed username and password, shows
 * the loading indicator, and runs the same challenge, authenticated-request and result-posting
 * chain used for password changes, here with request-type code 2. The challenge is requested for
 * the typed username, not the stored account name. On success the other activities are closed and
 * a DeleteAccountCallback carrying the application and the activity's finisher is queued on the
 * TaskExecutor. On failure the indicator is dismissed and the server message is shown.
 */
package com.elrifen.home.ui.auth;

import android.view.View;

import com.elrifen.home.model.AccountType;
import com.elrifen.jni.async.SessionApplication;
import com.elrifen.jni.async.DeleteAccountCallback;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.cloudapi.AccountApi;
import com.elrifen.jni.cloudapi.AuthRequestFunction;
import com.elrifen.jni.cloudapi.ChallengeActionSupplier;
import com.elrifen.jni.cloudapi.TaskPosterConsumer;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.tasks.TaskExecutor;
import com.elrifen.jni.util.SnackbarUtils;
import com.google.gson.JsonObject;

import java9.util.concurrent.CompletableFuture;

public final class DeleteAccountClickListener implements View.OnClickListener {

    public final DeleteAccountActivity activity;

    public DeleteAccountClickListener(DeleteAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.loading.show();
        final AccountApi api = ApiHolder.ApiClient;
        final AccountType accountType = AccountType.email;
        final String username = activity.usernameInput.getEditableText().toString();
        final String password = activity.passwordInput.getEditableText().toString();
        final ResponseHandler<JsonObject> handler = new ResponseHandler<JsonObject>() {
            @Override
            public final void onSucc(JsonObject resp) {
                SessionApplication.finishOtherActivities(activity);
                // The finisher's argument is set before the callback is queued, so it is already
                // filled in when DeleteAccountCallback runs on the executor.
                activity.finisher.argument = activity;
                final SessionApplication application = SessionApplication.instance;
                TaskExecutor.getInstance().execute(new DeleteAccountCallback(application, activity.finisher));
            }

            @Override
            public final void onFail(HttpFailure object) {
                final HttpFailure failure = (HttpFailure) object;
                // Only failures dismiss the indicator here; on success it stays visible while the
                // queued deletion work runs.
                activity.loading.dismiss();

                SnackbarUtils.showMessage(activity.getContentView(), failure.message, -1);
            }
        };
        CompletableFuture.supplyAsync(new ChallengeActionSupplier(api, username, 2))
                .thenApply(new AuthRequestFunction(api, username, password, 2))
                .whenComplete(new TaskPosterConsumer(handler, 2));
    }
}
