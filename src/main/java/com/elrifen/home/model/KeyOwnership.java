package com.elrifen.home.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Who holds each key of a lock, as /v1/dev/keyperson reports it.
 */
public class KeyOwnership {
    private List<Owner> owners = new ArrayList<>();

    public List<Owner> getOwners() {
        return owners;
    }

    /**
     * The key's owner, or null when nobody holds it.
     */
    public Owner getOwner(KdsLockKey key) {
        for (Owner owner : owners) {
            if (owner.owns(key)) return owner;
        }
        return null;
    }

    /**
     * Gives the key to another member; an empty pid leaves it without owner.
     */
    public void changeOwner(KdsLockKey key, String pid, String name) {
        Iterator<Owner> iterator = owners.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().owns(key)) iterator.remove();
        }
        if (!TextUtils.isEmpty(pid)) {
            owners.add(new Owner(key, pid, name));
        }
    }
}
