package com.elrifen.jni.cloudapi;

/**
 * Singleton client of the EMC (push message) server.
 */
public final class EmcServerConfig extends ApiClient {

    public volatile static EmcServerConfig instance;
    public static EmcServerConfig getInstance() {
        if (instance == null) {
            synchronized (EmcServerConfig.class) {
                if (instance == null)
                    instance = new EmcServerConfig();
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

}
