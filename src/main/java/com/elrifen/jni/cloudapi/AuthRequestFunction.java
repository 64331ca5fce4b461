/*
 * Turns a fetched challenge into one authenticated account request. apply takes the ChallengeBean
 * and makes a fresh nonce. It encrypts the password with that nonce plus the challenge's client
 * secret key and server public key. It then posts a RequestJsonObject through the AuthClient and
 * returns the parsed response. Every branch sends the nonce as NO_WRAP Base64 text and the device
 * name and id from service.localInfo. Change password and log out also read the refresh token from
 * the AccountManager singleton when the call is made.
 */
package com.elrifen.jni.cloudapi;

import android.util.Base64;

import com.elrifen.home.model.ChallengeBean;
import com.elrifen.home.model.RequestJsonObject;
import com.elrifen.home.model.SigninBean;
import com.elrifen.jni.account.AccountManager;
import com.elrifen.jni.helpers.ApiHolder;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

import java9.util.function.Function;

// Sends an account request with encrypted passwords once the challenge is known;
// kind selects change password, sign up, log out or sign in.
public final class AuthRequestFunction implements Function {
    public final AuthClient service;
    /**
     * Values 0, 1 and 2 pick change password, sign up and log out; any other value, negatives
     * included, reaches the sign-in branch.
     */
    public final int kind;
    /**
     * In kind 0 this value is encrypted and sent as the current password. The other kinds send it
     * unencrypted as the username.
     */
    public final String username;
    public final String password;

    public AuthRequestFunction(AuthClient service, String username, String password, int kind) {
        this.kind = kind;
        this.service = service;
        this.username = username;
        this.password = password;
    }

    @Override
    public final Object apply(Object o) {
        // The input must be a ChallengeBean; any other type throws ClassCastException before a
        // nonce is made or a request is sent.
        ChallengeBean challengeBean = (ChallengeBean) o;
        switch (kind) {
            case 0: {
                // A new nonce is made per call, and the same bytes are used for both encrypted
                // fields and for the nonce field of this body.
                byte[] nonce = ApiHolder.generateNonce();
                RequestJsonObject jsonObject = new RequestJsonObject()
                        .add("password", ApiHolder.encryptPassword(username, nonce, challengeBean.clientSecretKey, challengeBean.serverPubKey))
                        .add("newPassword", ApiHolder.encryptPassword(password, nonce, challengeBean.clientSecretKey, challengeBean.serverPubKey))
                        .add("nonce", new String(Base64.encode(nonce, Base64.NO_WRAP), StandardCharsets.UTF_8))
                        .add("agentName", service.localInfo.deviceName)
                        .add("agentToken", service.localInfo.deviceId)
                        .add("osName", "android")
                        .add("refreshToken", AccountManager.getInstance().getRefreshToken());
                // The parsed SigninBean becomes the result of apply.
                return (SigninBean) service.postAndParse("/v1/change-password", jsonObject, SigninBean.class);
            }
            case 1: {
                byte[] nonce = ApiHolder.generateNonce();
                RequestJsonObject jsonObject = new RequestJsonObject()
                        .add("username", username)
                        .add("password", ApiHolder.encryptPassword(password, nonce, challengeBean.clientSecretKey, challengeBean.serverPubKey))
                        .add("nonce", new String(Base64.encode(nonce, Base64.NO_WRAP), StandardCharsets.UTF_8))
                        .add("agentName", service.localInfo.deviceName)
                        .add("agentToken", service.localInfo.deviceId);
                // Sign up sends no osName or refresh token, and its response is parsed as a
                // generic JsonObject, not a SigninBean.
                return (JsonObject) service.postAndParse("/v2/signup", jsonObject, JsonObject.class);
            }
            case 2: {
                byte[] nonce = ApiHolder.generateNonce();
                RequestJsonObject jsonObject = new RequestJsonObject()
                        .add("username", username)
                        .add("password", ApiHolder.encryptPassword(password, nonce, challengeBean.clientSecretKey, challengeBean.serverPubKey))
                        .add("nonce", new String(Base64.encode(nonce, Base64.NO_WRAP), StandardCharsets.UTF_8))
                        .add("agentName", service.localInfo.deviceName)
                        .add("agentToken", service.localInfo.deviceId)
                        .add("osName", "android")
                        .add("refreshToken", AccountManager.getInstance().getRefreshToken());
                // Log out sends the same fields as change password except for newPassword, and
                // returns the raw JsonObject response.
                return (JsonObject) service.postAndParse("/v1/logout", jsonObject, JsonObject.class);
            }
            default: {
                byte[] nonce = ApiHolder.generateNonce();
                RequestJsonObject jsonObject = new RequestJsonObject()
                        .add("username", username)
                        .add("password", ApiHolder.encryptPassword(password, nonce, challengeBean.clientSecretKey, challengeBean.serverPubKey))
                        .add("nonce", new String(Base64.encode(nonce, Base64.NO_WRAP), StandardCharsets.UTF_8))
                        .add("agentName", service.localInfo.deviceName)
                        .add("agentToken", service.localInfo.deviceId)
                        .add("osName", "android")
                        .add("grantType", "password")
                        .add("scope", "all");
                // Sign in sends a fixed grant type and scope instead of a refresh token, and
                // returns a SigninBean like change password does.
                return (SigninBean) service.postAndParse("/v1/signin", jsonObject, SigninBean.class);
            }
        }
    }
}
