package com.elrifen.jni.data;

import com.elrifen.home.model.FamilyMember;
import com.elrifen.jni.async.ResultCallback;

import java.util.List;

/**
 * Family member access; clearAll drops cached members.
 */
public interface FamilyController {
    void clearAll();

    FamilyMember getFamilyMember(String str);

    List<FamilyMember> getFamilyMembers();

    void refreshFamily();

    void removeFamilyMember(String str);

    void requestFamilyMembers(ResultCallback<Object, String> resultCallback);
}
