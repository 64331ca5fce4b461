package com.elrifen.home.model;

/**
 * Reply of /v1/app-startup.
 */
public class SdcBean {
    private SdcConfig config;

    public SdcConfig getConfig() {
        return config;
    }
}
