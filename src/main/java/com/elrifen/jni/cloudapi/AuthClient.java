/*
 * Account flows run as CompletableFuture chains: a starting supplier, a challenge step, a request
 * step that consumes the challenge, and a completion that reports to a handler. Each name is
 * normalized once, and that same string goes to every step. If any step throws, the later
 * thenApply steps are skipped and the completion receives a null result with the error.
 */
package com.elrifen.jni.cloudapi;

import com.elrifen.home.base.BaseTaskObject;
import com.elrifen.home.model.AccountType;
import com.elrifen.home.model.ChallengeAction;
import com.elrifen.home.model.ChallengeBean;
import com.elrifen.home.model.RequestJsonObject;
import com.elrifen.home.model.SigninBean;
import com.elrifen.jni.callback3.HttpResult;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.util.CommonUtils;
import com.google.gson.JsonObject;

import java9.util.concurrent.CompletableFuture;

public abstract class AuthClient extends ApiClient {
    /**
     * SigninCompletion gets the same normalized account, so the mail it stores matches the one
     * that was sent.
     */
    public final void signInAsync(String account, String password, final ResponseHandler<SigninBean> handler) {
        String normalizedAccount = CommonUtils.normalizeAccount(account);
        CompletableFuture.supplyAsync(new JoinSupplier(this, AccountType.email, normalizedAccount, 0)).thenApply(new ChallengeFunction(this, normalizedAccount, 1)).thenApply(new AuthRequestFunction(this, normalizedAccount, password, 3)).whenComplete(new SigninCompletion(normalizedAccount, password, handler, 0));
    }

    public final void fetchAccountAsync(String account, String password, ResponseHandler<JsonObject> handler) {
        String normalizedAccount = CommonUtils.normalizeAccount(account);
        CompletableFuture.supplyAsync(new BindStatusSupplier(this, normalizedAccount, 0)).thenApply(new ChallengeFunction(this, normalizedAccount, 0)).thenApply(new AuthRequestFunction(this, normalizedAccount, password, 1)).whenComplete(new com.elrifen.jni.cloudapi.TaskPosterConsumer(handler, 1));
    }

    /**
     * ResetPasswordRequest receives the ChallengeBean returned by ChallengeStep.
     */
    public final void resetPasswordAsync(String username, String newPassword, ResponseHandler<JsonObject> handler) {
        String normalizedUsername = CommonUtils.normalizeAccount(username);
        CompletableFuture.supplyAsync(new ChallengeActionSupplier(this, normalizedUsername, 1)).thenApply(new ChallengeStep(this, normalizedUsername, 0)).thenApply(new ResetPasswordRequest(this, normalizedUsername, newPassword)).whenComplete(new ResultCompletion(handler, 0));
    }

    /**
     * Blocks while posting the username, action, device name and device token to /v1/challenge. A
     * failure is thrown with the result's code and message, which completes an enclosing future
     * chain exceptionally.
     */
    public final ChallengeBean fetchChallenge(String username, ChallengeAction action) {
        HttpResult<ChallengeBean> result = postForResult("/v1/challenge", new RequestJsonObject().add("username", username).add("action", action).add("agentName", this.localInfo.deviceName).add("agentToken", this.localInfo.deviceId), ChallengeBean.class);
        if (result.success) {
            return result.data;
        }
        throw BaseTaskObject.futureException(result.code, result.message);
    }
}
