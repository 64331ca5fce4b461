/*
 * Turns the family member list response into stored data. A failure passes its message to the
 * callback. A success parses the JSON array with Gson and sorts each member's keys. It then
 * replaces AgreementSettings.familyMembers in natural order and hands that shared list to the
 * callback.
 */
package com.elrifen.jni.data;

import com.elrifen.home.model.FamilyMember;
import com.elrifen.jni.async.ResultCallback;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.state.AgreementSettings;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FamilyMemberListCallback extends ResponseHandler<JsonArray> {

    public final ResultCallback<Object, String> callback;

    public FamilyMemberListCallback(ResultCallback<Object, String> callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void onFail(HttpFailure failure) {
        callback.onFail(failure.message);
    }

    @Override
    public void onSucc(JsonArray array) {
        List<FamilyMember> members = null;
        try {
            members = new Gson().fromJson(array, new FamilyMemberListToken().getType());
        } catch (JsonSyntaxException e) {
            // We do nothing.
        }
        // Malformed JSON and a null parse both become an empty list, so a bad response clears the
        // stored members rather than keeping them.
        if (members == null) {
            members = new ArrayList<>();
        }

        for (FamilyMember member : members) {
            member.sortKeys();
        }

        List<FamilyMember> dataset = AgreementSettings.familyMembers;
        dataset.clear();
        dataset.addAll(members);
        Collections.sort(dataset);
        callback.onSucc(dataset);
    }
}
