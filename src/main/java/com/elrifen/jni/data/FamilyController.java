/*
 * Contract for family members: fetching, refreshing, lookup by id, listing, removing one member,
 * and clearing. DeviceManagerFacade forwards its family calls here.
 */
package com.elrifen.jni.data;

import com.elrifen.home.model.FamilyMember;
import com.elrifen.jni.async.ResultCallback;

import java.util.List;

public interface FamilyController {
    void clearAll();

    FamilyMember getFamilyMember(String memberId);

    List<FamilyMember> getFamilyMembers();

    void refreshFamily();

    void removeFamilyMember(String memberId);

    void requestFamilyMembers(ResultCallback<Object, String> resultCallback);
}
