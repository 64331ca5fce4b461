package com.elrifen.jni.cloudapi;

/**
 * Singleton client of the gateway server.
 */
public final class GatewayServerConfig extends ApiClient {

    public volatile static GatewayServerConfig instance;
    public static GatewayServerConfig getInstance() {
        if (instance == null) {
            synchronized (GatewayServerConfig.class) {
                if (instance == null)
                    instance = new GatewayServerConfig();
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
