package com.elrifen.home.model;

/**
 * Reply of /v1/req-bind: the token a gateway presents to the cloud to bind itself to this account.
 */
public class TripartiteBindResponse {
    private String token;

    public String getToken() {
        return token;
    }
}
