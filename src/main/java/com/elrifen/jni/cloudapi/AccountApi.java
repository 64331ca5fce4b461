/*
 * Client for account and device-binding calls on the account server. Each request method packs its
 * arguments into a JSON body and passes it, with the caller's handler, to the inherited postAsync
 * under a fixed endpoint path. The base URL is held in a static field, so every instance shares
 * whatever setBaseUrl last stored. refreshToken wraps the caller's handler in
 * RefreshTokenCallback, so a successful reply is saved to AccountManager before the caller hears
 * of it. isAuthFreePath lists the endpoints that SignatureInterceptor passes on unsigned.
 */
package com.elrifen.jni.cloudapi;

import android.text.TextUtils;

import com.elrifen.home.model.DeviceAssocType;
import com.elrifen.home.model.DeviceType;
import com.elrifen.home.model.LocalInfo;
import com.elrifen.home.model.QuitSharingResponse;
import com.elrifen.home.model.RequestJsonObject;
import com.elrifen.home.model.SigninBean;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.account.AccountManager;
import com.elrifen.jni.util.CommonUtils;
import com.google.gson.JsonObject;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AccountApi extends AuthClient {

    public volatile static AccountApi instance;
    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance, and the second check inside the lock stops two threads from each creating
     * one.
     */
    public static AccountApi getInstance() {
        if (instance == null) {
            synchronized (AccountApi.class) {
                if (instance == null)
                    instance = new AccountApi();
            }
        }
        return instance;
    }

    public static String baseUrl;

    @Override
    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Writes the static field, so the base URL changes for every AccountApi at once; requests made
     * before the first call see a null base URL.
     */
    public void setBaseUrl(String url) {
        baseUrl = url;
    }

    public void unbindDevice(String deviceId, DeviceType deviceType, List<String> guestList, ResponseHandler<JsonObject> handler) {
        JSONObject reqBody = new JSONObject();
        try {
            reqBody.put("deviceId", deviceId);
            // deviceType is dereferenced here, and the JSONException handler does not catch a
            // NullPointerException, so a null type throws to the caller.
            reqBody.put("deviceType", deviceType.toValue());
            reqBody.put("reserves", new JSONArray(guestList));
        } catch (JSONException ignored) {}
        postAsync("/v1/unbind", reqBody, handler);
    }

    public void autoUnbind(String deviceId, DeviceType type, ResponseHandler<QuitSharingResponse> handler) {
        JSONObject reqBody = new JSONObject();
        try {
            reqBody.put("deviceId", deviceId);
            reqBody.put("deviceType", type.toValue());
            // The association type is always the guest value; the caller cannot choose it.
            reqBody.put("conType", DeviceAssocType.GUEST.toValue());
        } catch (JSONException ignored) {}
        postAsync("/v1/auto-unbind", reqBody, handler);
    }

    public void refreshToken(final ResponseHandler<SigninBean> handler) {
        LocalInfo localInfo = this.localInfo;
        JSONObject reqBody = new JSONObject();
        try {
            reqBody.put("agentName", localInfo.deviceName);
            reqBody.put("agentToken", localInfo.deviceId);
            reqBody.put("osName", "android");
            reqBody.put("accessToken", AccountManager.getInstance().getAccessToken());
            reqBody.put("refreshToken", AccountManager.getInstance().getRefreshToken());
        } catch (Exception ignored) {}
        postAsync("/v1/refresh-token", reqBody, new RefreshTokenCallback(handler));
    }

    public void changeAliasName(String deviceId, String name, ResponseHandler<JsonObject> callback) {
        JSONObject reqBody = new JSONObject();
        try {
            reqBody.put("deviceId", deviceId);
            reqBody.put("name", name);
        } catch (JSONException ignored) {}
        postAsync("/v1/change-alias-name", reqBody, callback);
    }

    /**
     * Checks the code mailed for a sign-up or password reset of the account.
     */
    public void verifyCode(String account, String code, ResponseHandler<JsonObject> handler) {
        // The account is normalized by CommonUtils before sending, and the local device name and
        // id go along as agentName and agentToken, the same pairing refreshToken uses.
        postAsync("/v2/verifycode", new RequestJsonObject().add("username", CommonUtils.normalizeAccount(account))
                .add("code", code).add("agentName", localInfo.deviceName).add("agentToken", localInfo.deviceId), handler);
    }

    public boolean isAuthFreePath(String url) {
        boolean result = false;
        // Only exact full URLs as built by buildUrl match, so a URL with a query string or another
        // base does not; a null url gives false in both the equals and TextUtils.equals forms.
        if (buildUrl("/v1/challenge").equals(url)
                || buildUrl("/v1/signin").equals(url)
                || buildUrl("/v2/signup").equals(url)
                || buildUrl("/v2/signup-check").equals(url)
                || buildUrl("/v1/signout").equals(url)
                || buildUrl("/v1/change-password").equals(url)
                || buildUrl("/v2/reset-password").equals(url)
                || buildUrl("/v2/account-active").equals(url)
                || buildUrl("/v1/logout").equals(url)
                || buildUrl("/v2/verifycode").equals(url)
                || buildUrl("/v2/sms-signup").equals(url)
                || buildUrl("/v2/sms-reset-password").equals(url)
                || TextUtils.equals(buildUrl("/v1/refresh-token"), url)) {
            result = true;
        }
        return result;
    }

}
