package com.elrifen.home.model;

/**
 * A member holding one shared key of a lock.
 */
public class SharedKeyOwner {
    private String name;
    private SharedKey sharedKey;

    public String getName() {
        return name;
    }

    public SharedKey getSharedKey() {
        return sharedKey;
    }

    public void setSharedKey(SharedKey sharedKey) {
        this.sharedKey = sharedKey;
    }
}
