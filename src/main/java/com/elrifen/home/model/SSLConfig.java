package com.elrifen.home.model;

import java.util.List;

/**
 * One certificate pin set, also stored (encrypted) in the preferences.
 */
public class SSLConfig {
    public String name;
    public String host;
    /**
     * Pins for host, in OkHttp's "sha256/..." form.
     */
    public List<String> certificate;
    public String domain;
    public String pinner;
    /**
     * Expiry time in epoch seconds.
     */
    public long expire;
}
