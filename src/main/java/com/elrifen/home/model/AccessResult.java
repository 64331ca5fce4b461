package com.elrifen.home.model;

/**
 * Reply of /v1/dev/access: whether this user may operate the lock now.
 */
public class AccessResult {
    private String did;
    private boolean accessible;
    private boolean expire;

    public String getDid() {
        return did;
    }

    public boolean isAccessible() {
        return accessible;
    }

    public boolean isExpire() {
        return expire;
    }
}
