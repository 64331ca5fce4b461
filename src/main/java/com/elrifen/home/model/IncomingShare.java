package com.elrifen.home.model;

/**
 * A shared-key link the app was opened with. The key comes from the link; the key ID and the
 * device name are filled in from /v1/share/alias when the link does not carry them.
 */
public class IncomingShare {
    private final String key;
    private String kid;
    private String dName;

    public IncomingShare(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String getKid() {
        return kid;
    }

    public void setKid(String kid) {
        this.kid = kid;
    }

    public String getdName() {
        return dName;
    }

    public void setdName(String dName) {
        this.dName = dName;
    }
}
