/*
 * Future-chain step that turns a reset-password challenge into the request that sets the new
 * password.
 */
package com.elrifen.jni.cloudapi;

import android.util.Base64;

import com.elrifen.home.model.ChallengeBean;
import com.elrifen.home.model.LocalInfo;
import com.elrifen.home.model.RequestJsonObject;
import com.elrifen.jni.helpers.ApiHolder;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

import java9.util.function.Function;

public final class ResetPasswordRequest implements Function {
    public final AuthClient client;
    public final String username;
    public final String newPassword;

    public ResetPasswordRequest(AuthClient client, String username, String newPassword) {
        this.client = client;
        this.username = username;
        this.newPassword = newPassword;
    }

    @Override
    public final Object apply(Object o) {
        // Expects the ChallengeBean from the previous step. A fresh nonce per call encrypts the
        // password with the challenge's keys. The nonce is also sent, Base64-encoded with flag 2
        // (NO_WRAP) so it has no line breaks. postAndParse throws on failure, which fails the
        // future.
        ChallengeBean param = (ChallengeBean) o;
        RequestJsonObject request;
        LocalInfo localInfo;
        AuthClient auth = this.client;
        byte[] nonce;
        nonce = ApiHolder.generateNonce();
        String encryptedPassword = ApiHolder.encryptPassword(this.newPassword, nonce, param.clientSecretKey, param.serverPubKey);
        request = new RequestJsonObject().add("username", this.username).add("password", encryptedPassword).add("nonce", new String(Base64.encode(nonce, 2), StandardCharsets.UTF_8));
        localInfo = auth.localInfo;
        return (JsonObject) auth.postAndParse("/v2/reset-password", request.add("agentName", localInfo.deviceName).add("agentToken", localInfo.deviceId), JsonObject.class);
    }
}
