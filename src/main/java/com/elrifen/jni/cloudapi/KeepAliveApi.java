/*
 * Sends a keep-alive report. It combines the signed-in account name, the phone's brand, model and
 * Android release, the app version code and device fields supplied by the caller. The request is
 * posted asynchronously with a null handler and the method returns nothing, so the caller gets no
 * result. The base URL is a shared static field set by setBaseUrl.
 */
package com.elrifen.jni.cloudapi;

import android.os.Build;

import com.elrifen.home.model.RequestJsonObject;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.account.AccountManager;

public final class KeepAliveApi extends ApiClient {

    public volatile static KeepAliveApi instance;
    public static KeepAliveApi getInstance() {
        if (instance == null) {
            synchronized (KeepAliveApi.class) {
                if (instance == null)
                    instance = new KeepAliveApi();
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

    public void keepAlive(String deviceId, String devType, String mode, String info) {
        // RequestJsonObject.add returns the object, which lets the fields chain; devtype is always
        // the literal "Android".
        RequestJsonObject params = new RequestJsonObject();
        params.add("account", AccountManager.getInstance().getAccountName())
                .add("devbrand", Build.BRAND)
                .add("devmodel", Build.MODEL)
                .add("devtype", "Android")
                .add("system", Build.VERSION.RELEASE)
                .add("version", ApiHolder.getVersionCode())
                .add("deviceid", deviceId)
                .add("devicetype", devType)
                .add("mode", mode)
                .add("info", info);
        postAsync("/v1/keepalive", params, null);
    }

}
