/*
 * Singleton front to the shared AgreementSettings.familyMembers list. It looks members up, removes
 * and clears them, and reorders them in place. requestFamilyMembers asks "/v1/person/list", and
 * the FamilyMemberListCallback it passes replaces the list with the response.
 */
package com.elrifen.jni.data;

import android.text.TextUtils;

import com.elrifen.home.model.FamilyMember;
import com.elrifen.jni.async.ResultCallback;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.state.AgreementSettings;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class FamilyMemberManager implements FamilyController {

    public static volatile FamilyMemberManager instance;

    public static synchronized FamilyMemberManager getInstance() {
        if (instance == null) {
            synchronized (FamilyMemberManager.class) {
                if (instance == null) {
                    instance = new FamilyMemberManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void clearAll() {
        AgreementSettings.familyMembers.clear();
    }

    /**
     * Re-sorts in place by descending createTime, replacing the natural order the list received
     * when loaded.
     */
    @Override
    public void refreshFamily() {
        List<FamilyMember> members = AgreementSettings.familyMembers;
        if (members.size() == 0) {
            return;
        }
        Collections.sort(members, new FamilyMemberCreateTimeComparator());
    }

    /**
     * Removes every member with a matching id through the iterator, so duplicates all go. A null
     * or empty id changes nothing.
     */
    @Override
    public void removeFamilyMember(String s) {
        if (TextUtils.isEmpty(s)) {
            return;
        }
        Iterator<FamilyMember> iterator = AgreementSettings.familyMembers.iterator();
        while (iterator.hasNext()) {
            FamilyMember member = iterator.next();
            if (!member.getId().equals(s)) continue;
            iterator.remove();
        }
    }

    @Override
    public List<FamilyMember> getFamilyMembers() {
        // Returns the live shared list, so changes by the caller affect every user of it.
        return AgreementSettings.familyMembers;
    }

    /**
     * Returns the first member with the given id, or null for an empty id or no match.
     */
    @Override
    public FamilyMember getFamilyMember(String s) {
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        for (FamilyMember member : AgreementSettings.familyMembers) {
            if(!member.getId().equals(s)) {
                continue;
            }
            return member;
        }
        return null;
    }

    @Override
    public void requestFamilyMembers(ResultCallback<Object, String> callback) {
        ApiHolder.httpClient.request("/v1/person/list", null, new FamilyMemberListCallback(callback));
    }
}
