package com.elrifen.home.model;

import android.text.TextUtils;

import java.util.Objects;

/**
 * A lock key assigned to a family member, together with the lock (did) it belongs to. Keys are
 * equal when lock, type and index are.
 */
public class FamilyKey extends KdsLockKey {
    private static final long serialVersionUID = 5118304617092211763L;

    private String did;

    public FamilyKey(KdsLockKey key, String did) {
        super(key);
        this.did = did;
    }

    public String getDid() {
        return did;
    }

    public String showSchedule() {
        return showSchedule(did);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FamilyKey && TextUtils.equals(did, ((FamilyKey) o).did) && super.equals(o);
    }

    @Override
    public int hashCode() {
        return Objects.hash(did, super.hashCode());
    }
}
