package com.elrifen.home.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * The member (pid) currently holding a lock key; sent in "del" when the key moves to another
 * member. Owners are equal when lock, person, type and index are.
 */
public class FamilyKeyOwner implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String did;
    private final String pid;
    private final int type;
    private final int index;
    private final String value;

    public FamilyKeyOwner(KdsLockKey key, String did, String pid) {
        this.did = did;
        this.pid = pid;
        this.type = key.getType();
        this.index = key.getIndex();
        this.value = key.getValue();
    }

    public String getDid() {
        return did;
    }

    public String getPid() {
        return pid;
    }

    public int getType() {
        return type;
    }

    public int getIndex() {
        return index;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FamilyKeyOwner)) {
            return false;
        }
        FamilyKeyOwner other = (FamilyKeyOwner) o;
        return TextUtils.equals(did, other.did) && TextUtils.equals(pid, other.pid) && type == other.type && index == other.index;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(did, pid, type, index);
    }
}
