/*
 * Client for configuration lookups such as time zones and model abilities. These return their
 * parsed result directly through the inherited postSync rather than through a handler. The
 * constructor sets the static base URL from a string resource, and isExemptPath names the
 * endpoints SignatureInterceptor does not sign.
 */
package com.elrifen.jni.cloudapi;

import android.text.TextUtils;

import com.elrifen.home.R;
import com.elrifen.home.model.ModelAbilityInfo;
import com.elrifen.home.model.RequestJsonObject;
import com.elrifen.home.model.TimeZoneInfo;
import com.elrifen.jni.util.AppUtils;

/**
 * Its base URL comes from a string resource when it is built.
 */
public final class ConfigApi extends ApiClient {

    public volatile static ConfigApi instance;
    public static ConfigApi getInstance() {
        if (instance == null) {
            synchronized (ConfigApi.class) {
                if (instance == null)
                    instance = new ConfigApi();
            }
        }
        return instance;
    }

    /**
     * Each construction overwrites the shared static baseUrl with the resource value; this class
     * has no setter for it.
     */
    public ConfigApi() {
        baseUrl = AppUtils.getString(R.string.sdc_url);
    }

    public static String baseUrl;

    @Override
    public String getBaseUrl() {
        return baseUrl;
    }

    public TimeZoneInfo getTimeZone(String lang) {
        RequestJsonObject params = new RequestJsonObject();
        // The lang argument is sent under the key "version", and postSync's return is cast to the
        // class passed in.
        params.add("version", lang);
        return (TimeZoneInfo) postSync("/v1/timezones", params, TimeZoneInfo.class);
    }

    public ModelAbilityInfo getModelAbility(String lang) {
        RequestJsonObject params = new RequestJsonObject();
        params.add("version", lang);
        return (ModelAbilityInfo) postSync("/v1/modeability", params, ModelAbilityInfo.class);
    }

    public boolean isExemptPath(String url) {
        boolean result = false;
        // TextUtils.equals is null-safe, so a null url simply matches none of the four paths.
        if (TextUtils.equals(buildUrl("/v1/pinner-ssl"), url)
                || TextUtils.equals(buildUrl("/v1/app-startup"), url)
                || TextUtils.equals(buildUrl("/v1/timezones"), url)
                || TextUtils.equals(buildUrl("/v1/modeability"), url)) {
            result = true;
        }
        return result;
    }

}
