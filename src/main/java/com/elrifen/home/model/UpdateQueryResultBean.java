package com.elrifen.home.model;

/**
 * Reply of a firmware or app update check. Priority 9 means the update is forced.
 */
public class UpdateQueryResultBean {
    private String lastVersion;
    private String fwURL;
    private String md5;
    private String memoURL;
    private int priority;

    public String getLastVersion() {
        return lastVersion;
    }

    public String getFwURL() {
        return fwURL;
    }

    public String getMd5() {
        return md5;
    }

    public String getMemoURL() {
        return memoURL;
    }

    public int getPriority() {
        return priority;
    }
}
