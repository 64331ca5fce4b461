package com.elrifen.home.model;

/**
 * One image listed in a firmware package's info.json; burnt is set once it has been written to the
 * lock.
 */
public class Firmware {
    private String file;
    private String md5;
    private boolean burnt;

    public String getFile() {
        return file;
    }

    public String getMd5() {
        return md5;
    }

    public boolean isBurnt() {
        return burnt;
    }

    public void setBurnt(boolean burnt) {
        this.burnt = burnt;
    }
}
