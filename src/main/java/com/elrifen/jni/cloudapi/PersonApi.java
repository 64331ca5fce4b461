/*
 * Client for editing a person's key assignments. updatePerson sends a person's name and picture
 * index together with keys to attach and key ownerships to remove. deletePersonKey removes one key
 * from one person. Bodies are built as JSON and posted asynchronously, and the base URL is a
 * shared static field set by setBaseUrl.
 */
package com.elrifen.jni.cloudapi;

import com.elrifen.home.model.FamilyKey;
import com.elrifen.home.model.FamilyKeyOwner;
import com.elrifen.home.model.FamilyMember;
import com.elrifen.jni.callback3.ResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PersonApi extends ApiClient {

    public volatile static PersonApi instance;
    public static PersonApi getInstance() {
        if (instance == null) {
            synchronized (PersonApi.class) {
                if (instance == null)
                    instance = new PersonApi();
            }
        }
        return instance;
    }

    public static String baseUrl;

    @Override
    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String url) {
        baseUrl = url;
    }

    public void updatePerson(final String personid, final String name, final int picIndex, final List<FamilyKey> keys, final ArrayList<FamilyKeyOwner> delOwners, ResponseHandler callback) {
        JSONObject reqBody = new JSONObject();
        try {
            reqBody.put("personid", personid);
            reqBody.put("name", name);
            reqBody.put("picindex", picIndex);
            // A null keys list leaves "keys" out of the body, while an empty list sends an empty
            // array; each key is identified by did, index, type and value.
            if (keys != null) {
                JSONArray keyObjs = new JSONArray();
                for (FamilyKey key : keys) {
                    JSONObject keyObj = new JSONObject();
                    keyObj.put("did", key.getDid());
                    keyObj.put("index", key.getIndex());
                    keyObj.put("type", key.getType());
                    keyObj.put("value", key.getValue());
                    keyObjs.put(keyObj);
                }
                reqBody.put("keys", keyObjs);
            }
            if (delOwners != null) {
                JSONArray keyObjs = new JSONArray();
                // Each removal under "del" carries the owner's own person id from getPid, so
                // entries can name people other than personid.
                for (FamilyKeyOwner owner : delOwners) {
                    JSONObject keyObj = new JSONObject();
                    keyObj.put("personid", owner.getPid());
                    keyObj.put("did", owner.getDid());
                    keyObj.put("index", owner.getIndex());
                    keyObj.put("type", owner.getType());
                    keyObj.put("value", owner.getValue());
                    keyObjs.put(keyObj);
                }
                reqBody.put("del", keyObjs);
            }
        } catch (JSONException ignored) {}
        // A JSONException drops every field not yet added, but the partly built body is still
        // posted.
        postAsync("/v1/person/update", reqBody, callback);
    }

    /**
     * key must be non-null: its getters would throw a NullPointerException, which the
     * JSONException handler does not catch.
     */
    public void deletePersonKey(final String personid, final FamilyKey key, ResponseHandler<FamilyMember> callback) {
        JSONObject reqBody = new JSONObject();
        try {
            reqBody.put("personid", personid);
            reqBody.put("did", key.getDid());
            reqBody.put("index", key.getIndex());
            reqBody.put("type", key.getType());
            reqBody.put("value", key.getValue());
        } catch (JSONException ignored) {}
        postAsync("/v1/person/deletekey", reqBody, callback);
    }

}
