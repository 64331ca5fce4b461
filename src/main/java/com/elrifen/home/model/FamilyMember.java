package com.elrifen.home.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A family member of the account, as /v1/person/list returns it, with the lock keys assigned to
 * the member and the shared keys sent to the member. Members sort by name.
 */
public class FamilyMember implements Serializable, Comparable<FamilyMember> {
    private static final long serialVersionUID = -6390142871504538823L;

    @SerializedName("personid")
    private String id;
    private String name;
    @SerializedName("picindex")
    private int avator;
    @SerializedName("createAt")
    private String createTime;
    private List<FamilyKey> keys = new ArrayList<>();
    private List<SharedKey> sharedKeys = new ArrayList<>();

    @Override
    public int compareTo(FamilyMember another) {
        return name.compareTo(another.name);
    }

    /**
     * The member's keys of one type (0 PIN, 3 access card, 4 fingerprint).
     */
    public List<FamilyKey> pickKeys(int type) {
        List<FamilyKey> result = new ArrayList<>();
        for (FamilyKey key : keys) {
            if (key.getType() == type) result.add(key);
        }
        return result;
    }

    /**
     * Orders the keys by type, then index.
     */
    public void sortKeys() {
        Collections.sort(keys, new Comparator<FamilyKey>() {
            @Override
            public int compare(FamilyKey k1, FamilyKey k2) {
                return k1.getType() != k2.getType() ? k1.getType() - k2.getType() : k1.getIndex() - k2.getIndex();
            }
        });
    }

    public SharedKey pickSharedKeyWithKID(String kid) {
        for (SharedKey key : sharedKeys) {
            if (TextUtils.equals(key.getKid(), kid)) return key;
        }
        return null;
    }

    public SharedKey pickSharedKeyWithDID(String did) {
        for (SharedKey key : sharedKeys) {
            if (TextUtils.equals(key.getDid(), did)) return key;
        }
        return null;
    }

    /**
     * Whether the member has been sent a shared key of the lock.
     */
    public boolean isSharedKeyFromLockReceived(String did) {
        return pickSharedKeyWithDID(did) != null;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAvator() {
        return avator;
    }

    public String getCreateTime() {
        return createTime;
    }

    public List<FamilyKey> getKeys() {
        return keys;
    }

    public List<SharedKey> getSharedKeys() {
        return sharedKeys;
    }
}
