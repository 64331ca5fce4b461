package com.elrifen.home.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Who holds a shared key of a lock, as /v1/dev/sharekeyperson reports it.
 */
public class SharedKeyOwnership {
    private List<SharedKeyOwner> owners = new ArrayList<>();

    public List<SharedKeyOwner> getOwners() {
        return owners;
    }

    /**
     * The owner whose shared key was given to the member pid, or null.
     */
    public SharedKeyOwner getOwners(String pid) {
        for (SharedKeyOwner owner : owners) {
            if (TextUtils.equals(owner.getSharedKey().getPid(), pid)) return owner;
        }
        return null;
    }
}
