/*
 * Client for firmware update checks. queryFirmware asks about a device's firmware by its type,
 * mode id and version. checkAppFirmware asks about the app itself, using the local device id, the
 * app version code and the Android release. Both post asynchronously and report through an
 * UpdateQueryResultBean handler. The base URL is a shared static field set by setBaseUrl.
 */
package com.elrifen.jni.cloudapi;

import android.os.Build;

import com.elrifen.home.model.LocalInfo;
import com.elrifen.home.model.UpdateQueryResultBean;
import com.elrifen.jni.async.SessionApplication;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.helpers.ApiHolder;

import org.json.JSONException;
import org.json.JSONObject;

public final class FirmwareApi extends ApiClient {

    public volatile static FirmwareApi instance;
    public static FirmwareApi getInstance() {
        if (instance == null) {
            synchronized (FirmwareApi.class) {
                if (instance == null)
                    instance = new FirmwareApi();
            }
        }
        return instance;
    }

    public static String baseUrl;

    @Override
    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String url) {
        baseUrl = url;
    }

    public void queryFirmware(String deviceType, String deviceModeId, String version, ResponseHandler<UpdateQueryResultBean> callback) {
        JSONObject reqBody = new JSONObject();
        try {
            reqBody.put("mode", deviceType);
            reqBody.put("sn", deviceModeId);
            // Forces a leading capital V by replacing the first character, so "v2.0.1" becomes
            // "V2.0.1". version must be non-null and non-empty: startsWith and substring throw
            // otherwise, and only JSONException is caught.
            if (!version.startsWith("V"))
                version = "V" + version.substring(1);
            reqBody.put("versionCode", version);
        } catch (JSONException ignored) {}
        postAsync("/v1/fws/query", reqBody, callback);
    }

    public void checkAppFirmware(ResponseHandler<UpdateQueryResultBean> handler) {
        // Local device info is read from the SessionApplication singleton.
        LocalInfo localInfo = SessionApplication.instance.localInfo;
        JSONObject reqBody = new JSONObject();
        try {
            reqBody.put("mode", "android");
            reqBody.put("sn", localInfo.deviceId);
            reqBody.put("versionCode", ApiHolder.getVersionCode());
            reqBody.put("applicationId", "com.elrifen.home");
            reqBody.put("osversion", Build.VERSION.RELEASE);
        } catch (JSONException ignored) {}
        postAsync("/v1/fws/appfwcheck", reqBody, handler);
    }

}
