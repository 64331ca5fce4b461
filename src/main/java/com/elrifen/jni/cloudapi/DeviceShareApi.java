/*
 * Client for sharing lock keys and uploading lock state. Each method turns its arguments, usually
 * a device id sent as "did" plus lists of keys, records or free-form fields, into a JSON body. It
 * then posts that body asynchronously to one fixed path with the caller's handler. Key lists are
 * flattened field by field into JSON arrays, and a null list simply leaves its section out. The
 * base URL lives in a static field set by setBaseUrl.
 */
package com.elrifen.jni.cloudapi;

import com.elrifen.home.model.KdsLockKey;
import com.elrifen.home.model.KdsLockRecord;
import com.elrifen.home.model.SharedKey;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.kdslock.RecordsLoadCallback;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceShareApi extends ApiClient {

    public volatile static DeviceShareApi instance;
    public static DeviceShareApi getInstance() {
        if (instance == null) {
            synchronized (DeviceShareApi.class) {
                if (instance == null)
                    instance = new DeviceShareApi();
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

    public void updateShare(String shareId, Map<String, Object> form, ResponseHandler<SharedKey> callback) {
        JSONObject reqBody = new JSONObject();
        try {
            reqBody.put("shareid", shareId);
            // Form entries are copied after "shareid", so a form key named "shareid" replaces the
            // id given as the first argument.
            for (String key : form.keySet()) {
                Object val = form.get(key);
                reqBody.put(key, val);
            }
        } catch (JSONException ignored) {}
        postAsync("/v1/share/update", reqBody, callback);
    }

    public void reshareKey(String shareid, String personid, ResponseHandler<SharedKey> callback) {
        JSONObject reqBody = new JSONObject();
        try {
            reqBody.put("shareid", shareid);
            // Only the share id and person id are sent; unlike deleteShare, no device id is
            // included.
            reqBody.put("personid", personid);
        } catch (JSONException ignored) {}
        postAsync("/v1/dev/reshare", reqBody, callback);
    }

    public void deleteShare(String shareid, String devid, String personId, ResponseHandler<JsonObject> callback) {
        JSONObject reqBody = new JSONObject();
        try {
            // The parameters are renamed on the wire: devid goes out as "did" and shareid as
            // "sharekeyid".
            reqBody.put("did", devid);
            reqBody.put("personid", personId);
            reqBody.put("sharekeyid", shareid);
        } catch (JSONException ignored) {}
        postAsync("/v1/share/delete", reqBody, callback);
    }

    public void postLog(String devid, List<KdsLockRecord> records, RecordsLoadCallback callback) {
        JSONObject reqBody = new JSONObject();
        try {
            JSONArray logArray = new JSONArray();
            for (KdsLockRecord record : records) {
                JSONObject logObj = new JSONObject();
                // The event id is sent only when positive; a zero or negative id leaves
                // "lockevent" out of that log entry.
                if (record.getEventID() > 0)
                    logObj.put("lockevent", record.getEventID());
                logObj.put("time", record.getTime());
                logObj.put("name", record.getName());
                logObj.put("type", record.getType());
                logObj.put("index", record.getIndex());

                logArray.put(logObj);
            }
            // did and logs are added after the loop, so a JSONException while building any record
            // leaves both out of the posted body.
            reqBody.put("did", devid);
            reqBody.put("logs", logArray);
        } catch (JSONException ignored) {}
        postAsync("/v1/dev/postlog", reqBody, callback);
    }

    public void postKeys(String deviceId, List<KdsLockKey> updatedKeys, ArrayList<KdsLockKey> deleteKeys, ResponseHandler callback) {
        JSONObject reqBody = new JSONObject();
        try {
            reqBody.put("did", deviceId);

            // A null updatedKeys or deleteKeys omits "add" or "del" entirely, while an empty list
            // sends an empty array.
            if (updatedKeys != null) {
                JSONArray addArray = new JSONArray();
                for (KdsLockKey addedKey : updatedKeys) {
                    JSONObject addKeyObj = new JSONObject();
                    addKeyObj.put("index", addedKey.getIndex());
                    addKeyObj.put("type", addedKey.getType());
                    addKeyObj.put("value", addedKey.getValue());
                    addKeyObj.put("scheduleid", addedKey.getScheduleID());
                    addKeyObj.put("scheduletype", addedKey.getScheduleType());

                    JSONArray addKeyWeek = new JSONArray();
                    // Each weekday is added as a separate number, in the order getWeekdays yields
                    // them.
                    for (int w : addedKey.getWeekdays())
                        addKeyWeek.put(w);
                    addKeyObj.put("week", addKeyWeek);

                    addKeyObj.put("start", addedKey.getStart());
                    addKeyObj.put("end", addedKey.getEnd());

                    addArray.put(addKeyObj);
                }
                reqBody.put("add", addArray);
            }

            if (deleteKeys != null) {
                JSONArray delArray = new JSONArray();
                for (KdsLockKey deletedKey : deleteKeys) {
                    JSONObject delKeyObj = new JSONObject();
                    delKeyObj.put("index", deletedKey.getIndex());
                    delKeyObj.put("type", deletedKey.getType());
                    // Deleted keys carry only index, type and value; schedule fields are sent for
                    // added keys alone.
                    delKeyObj.put("value", deletedKey.getValue());

                    delArray.put(delKeyObj);
                }
                reqBody.put("del", delArray);
            }
        } catch (JSONException ignored) {}
        postAsync("/v1/dev/postkeys", reqBody, callback);
    }

    public void postInfo(String deviceId, Map<String, ?> form, ResponseHandler<JsonObject> callback) {
        JSONObject reqBody = new JSONObject();
        try {
            reqBody.put("did", deviceId);
            // As in updateShare, form entries follow "did" and overwrite it if the map holds that
            // key.
            for (String key : form.keySet()) {
                Object val = form.get(key);
                reqBody.put(key, val);
            }
        } catch (JSONException ignored) {}
        postAsync("/v3/dev/postinfo", reqBody, callback);
    }

    public void postKeySchedule(String deviceId, List<KdsLockKey> keys, ResponseHandler<JsonObject> callback) {
        JSONObject reqBody = new JSONObject();
        try {
            reqBody.put("did", deviceId);

            JSONArray keyArray = new JSONArray();
            for (KdsLockKey lockKey : keys) {
                // Null entries in the list are skipped rather than sent.
                if (lockKey == null)
                    continue;
                JSONObject keyObj = new JSONObject();
                keyObj.put("index", lockKey.getIndex());
                keyObj.put("type", lockKey.getType());
                keyObj.put("value", lockKey.getValue());
                // Each key carries its schedule id, schedule type, weekdays and start and end, the
                // same shape postKeys uses for added keys.
                keyObj.put("scheduleid", lockKey.getScheduleID());
                keyObj.put("scheduletype", lockKey.getScheduleType());

                JSONArray weekdays = new JSONArray();
                for (int day : lockKey.getWeekdays()) {
                    weekdays.put(day);
                }
                keyObj.put("week", weekdays);
                keyObj.put("start", lockKey.getStart());
                keyObj.put("end", lockKey.getEnd());

                keyArray.put(keyObj);
            }
            // The key objects go under "devs", not "keys".
            reqBody.put("devs", keyArray);
        } catch (JSONException ignored) {}
        postAsync("/v1/dev/keyschedule", reqBody, callback);
    }


}
