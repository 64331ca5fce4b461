/*
 * Captures List<FamilyMember> at runtime for Gson to parse member arrays.
 */
package com.elrifen.jni.data;

import com.elrifen.home.model.FamilyMember;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class FamilyMemberListToken extends TypeToken<List<FamilyMember>> {

    FamilyMemberListToken() {
    }
}
