package com.elrifen.home.model;

/**
 * The family member a lock key (type and index) belongs to.
 */
public class Owner {
    private String pid;
    private String name;
    private int type;
    private int index;

    public Owner(KdsLockKey key, String pid, String name) {
        this.type = key.getType();
        this.index = key.getIndex();
        this.pid = pid;
        this.name = name;
    }

    public String getPid() {
        return pid;
    }

    public String getName() {
        return name;
    }

    public boolean owns(KdsLockKey key) {
        return type == key.getType() && index == key.getIndex();
    }
}
