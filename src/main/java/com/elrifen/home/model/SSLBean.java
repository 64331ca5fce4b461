package com.elrifen.home.model;

import java.util.List;

/**
 * Reply of /v1/pinner-ssl: the certificate pins to install.
 */
public class SSLBean {
    public List<SSLConfig> configs;
}
