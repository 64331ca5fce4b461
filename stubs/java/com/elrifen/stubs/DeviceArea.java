// Stands for the part of the app's cloud that serves locks, their keys, records and settings, and the gateway command path; state in memory,
// answers computed from it (see CloudStandIn).
package com.elrifen.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DeviceArea implements CloudStandIn.Area {
    /** The locks the cloud reaches through their gateways, by device ID. */
    public final Map<String, LockStandIn> locks = new HashMap<>();
    /** Gateways (device IDs) that are offline: they report their locks offline and relay nothing. */
    public final Set<String> offlineGateways = new HashSet<>();
    /** Records uploaded with /v1/dev/postlog, per lock did, oldest first. */
    public final Map<String, List<JsonObject>> logs = new HashMap<>();
    /** Locks the maker registered, by device ID: the cloud serves their base info (model and
     *  password1) to whoever finds one, and binds one to the first account that asks. */
    public final Map<String, LockStandIn> made = new HashMap<>();
    /** Relayed commands by seqId: the result the gateway reported, as /v1/transparent-cmd-res gives it. */
    private final Map<Integer, JsonObject> results = new HashMap<>();
    private final CloudStandIn cloud;

    DeviceArea(CloudStandIn cloud) { this.cloud = cloud; }

    /** Adds the lock to the user's devices (its record) and to the locks the cloud reaches. */
    public synchronized void add(CloudStandIn.Account account, LockStandIn lock, JsonObject record) {
        account.devices.add(record);
        locks.put(lock.deviceId, lock);
    }

    /** Adds a gateway the user owns and assigns the locks to it. */
    public synchronized void addGateway(CloudStandIn.Account account, String gatewayId, String alias, LockStandIn... assigned) {
        JsonObject device = new JsonObject(), general = new JsonObject(), r = new JsonObject();
        device.addProperty("deviceId", gatewayId);
        device.addProperty("deviceType", 1);
        device.addProperty("alias", alias);
        device.addProperty("conType", 1);
        device.addProperty("assocStatus", 1);
        general.addProperty("deviceId", gatewayId);
        general.addProperty("deviceType", 1);
        general.addProperty("mode", "GW1");
        r.add("device", device);
        r.add("general", general);
        account.devices.add(r);
        for (LockStandIn lock : assigned)
            for (JsonObject d : account.devices)
                if (lock.deviceId.equals(id(d))) d.getAsJsonObject("general").addProperty("master", gatewayId);
    }

    @Override
    public JsonElement post(String path, JsonObject d, CloudStandIn.Session s) throws CloudStandIn.Fail {
        CloudStandIn.Account a = s == null ? null : cloud.accounts.get(s.user);
        switch (path) {
            case "/v2/devstatus": { // gateways with the locks assigned to them
                JsonArray out = new JsonArray();
                for (JsonElement e : d.getAsJsonArray("devs")) {
                    JsonObject q = e.getAsJsonObject(), st = new JsonObject();
                    String id = q.get("deviceId").getAsString();
                    JsonObject kept = a.devices.stream().filter(x -> id.equals(id(x)) && x.has("status")).findFirst().orElse(null);
                    if (kept != null) { out.add(kept.get("status")); continue; } // a Wi-Fi lock's own status
                    boolean online = !offlineGateways.contains(id);
                    st.addProperty("deviceId", id);
                    st.addProperty("deviceType", q.get("deviceType").getAsInt());
                    st.addProperty("onlineStatus", online ? 2 : 3);
                    JsonArray subs = new JsonArray();
                    for (JsonElement se : q.has("subDevices") ? q.getAsJsonArray("subDevices") : new JsonArray()) {
                        JsonObject sub = new JsonObject();
                        LockStandIn lock = locks.get(se.getAsJsonObject().get("deviceId").getAsString());
                        sub.addProperty("deviceId", se.getAsJsonObject().get("deviceId").getAsString());
                        sub.addProperty("deviceType", 2);
                        sub.addProperty("onlineStatus", online && lock != null ? 2 : 3);
                        sub.addProperty("lockStatus", lock != null && lock.locked ? 3 : 2);
                        subs.add(sub);
                    }
                    st.add("subDevices", subs);
                    out.add(st);
                }
                JsonObject r = new JsonObject();
                r.add("devices", out);
                return r;
            }
            case "/v1/dev/access": { // whether this user may operate the lock now
                JsonObject key = ext(a, d.get("did").getAsString()).getAsJsonObject("sharekey"), r = new JsonObject();
                boolean expired = key != null && key.get("scheduletype").getAsInt() == 3
                        && key.get("end").getAsLong() < System.currentTimeMillis() / 1000;
                r.addProperty("did", d.get("did").getAsString());
                r.addProperty("accessible", key == null || key.get("state").getAsInt() == 2 && key.get("enable").getAsBoolean());
                r.addProperty("expire", expired);
                return r;
            }
            case "/v3/dev/postinfo": { // attributes the app read from the lock
                JsonObject ext = ext(a, d.get("did").getAsString());
                for (Map.Entry<String, JsonElement> e : d.entrySet())
                    if (!e.getKey().equals("did")) ext.add(e.getKey(), e.getValue());
                return new JsonObject();
            }
            case "/v1/dev/postlog": {
                List<JsonObject> log = logs.computeIfAbsent(d.get("did").getAsString(), k -> new ArrayList<>());
                for (JsonElement e : d.getAsJsonArray("logs")) log.add(e.getAsJsonObject());
                return new JsonObject();
            }
            case "/v1/dev/getlog": { // a page of the uploaded records, newest first
                List<JsonObject> log = new ArrayList<>(logs.getOrDefault(d.get("did").getAsString(), new ArrayList<>()));
                log.sort((x, y) -> Long.compare(y.get("time").getAsLong(), x.get("time").getAsLong()));
                int from = Math.min(d.get("offset").getAsInt(), log.size()), to = Math.min(from + d.get("limit").getAsInt(), log.size());
                JsonArray page = new JsonArray();
                log.subList(from, to).forEach(page::add);
                JsonObject r = new JsonObject();
                r.add("logs", page);
                r.addProperty("lasttime", to > from ? log.get(to - 1).get("time").getAsLong() : 0);
                return r;
            }
            case "/v1/auto-unbind": { // a guest leaves a shared lock
                String deviceId = d.get("deviceId").getAsString();
                if (!a.devices.removeIf(x -> deviceId.equals(id(x)) && x.getAsJsonObject("device").get("conType").getAsInt() == 3))
                    throw new CloudStandIn.Fail(CloudStandIn.BAD_REQUEST, "No shared lock " + deviceId);
                JsonObject r = new JsonObject();
                r.addProperty("deviceID", deviceId);
                return r;
            }
            case "/v1/unbind": { // the owner removes a lock from the account
                if (!d.has("deviceType") || d.get("deviceType").getAsInt() != 2) return null;
                String deviceId = d.get("deviceId").getAsString();
                if (!a.devices.removeIf(x -> deviceId.equals(id(x)) && x.getAsJsonObject("device").get("conType").getAsInt() == 1))
                    throw new CloudStandIn.Fail(CloudStandIn.BAD_REQUEST, "No lock " + deviceId);
                locks.remove(deviceId);
                return new JsonObject();
            }
            case "/v2/userdevs/unbind": { // the user's records of a removed lock go with it
                logs.remove(d.get("did").getAsString());
                return new JsonObject();
            }
            case "/v1/dev/postkeys": { // keys added to / deleted from the lock (type and index name a key)
                JsonArray keys = ext(a, d.get("did").getAsString()).getAsJsonArray("keys");
                for (String part : new String[]{"del", "add"})
                    for (JsonElement e : d.has(part) ? d.getAsJsonArray(part) : new JsonArray()) putKey(keys, e, part.equals("add"));
                return new JsonObject();
            }
            case "/v1/dev/keyschedule": { // the schedules the lock holds, onto the cloud's keys
                JsonArray keys = ext(a, d.get("did").getAsString()).getAsJsonArray("keys");
                for (JsonElement e : d.getAsJsonArray("devs"))
                    for (JsonElement k : keys)
                        if (sameKey(k, e)) for (String f : new String[]{"scheduleid", "scheduletype", "week", "start", "end"}) k.getAsJsonObject().add(f, e.getAsJsonObject().get(f));
                return new JsonObject();
            }
            case "/v3/dev/baseinfo": { // what the maker registered of each lock
                JsonArray out = new JsonArray();
                for (JsonElement e : d.getAsJsonArray("deviceids")) {
                    LockStandIn lock = made.get(e.getAsString());
                    if (lock == null) continue;
                    JsonObject info = lock.hostRecord(lock.name).getAsJsonObject("detail"), ext = new JsonObject();
                    ext.add("password1", info.getAsJsonObject("extend").get("password1"));
                    info.add("extend", ext);
                    out.add(info);
                }
                return out;
            }
            case "/v1/bind-status": { // 0 free, 1 bound by this account, 2 bound by another
                String owner = owner(d.get("deviceId").getAsString());
                JsonObject r = new JsonObject();
                r.addProperty("status", owner == null ? 0 : owner.equals(s.user) ? 1 : 2);
                r.add("mac", d.get("mac"));
                r.add("deviceID", d.get("deviceId"));
                return r;
            }
            case "/v2/userdevs/bind": // the account becomes the lock's owner
            case "/v1/bind": { // (a gateway's sub-device assignment is GatewayArea's)
                LockStandIn lock = made.get((d.has("deviceid") ? d.get("deviceid") : d.get("deviceId")).getAsString());
                if (lock == null) return null;
                String owner = owner(lock.deviceId);
                if (owner != null && !owner.equals(s.user))
                    throw new CloudStandIn.Fail(CloudStandIn.BAD_REQUEST, "The device is bound to another account");
                if (owner == null) {
                    JsonObject r = lock.hostRecord(lock.name);
                    r.getAsJsonObject("detail").getAsJsonObject("extend").remove("password2"); // the app posts it
                    add(a, lock, r);
                }
                for (JsonObject dev : a.devices)
                    if (lock.deviceId.equals(id(dev))) return dev.getAsJsonObject("detail");
                return null;
            }
            case "/v1/transparent-cmd": { // a frame for the gateway to relay to its lock
                String hex = d.get("data").getAsString();
                byte[] f = new byte[hex.length() / 2];
                for (int i = 0; i < f.length; i++) f[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
                LockStandIn lock = locks.get(d.get("subDeviceId").getAsString());
                JsonObject r = new JsonObject();
                byte[] p = java.util.Arrays.copyOfRange(f, 4, 20);
                if (offlineGateways.contains(d.get("deviceId").getAsString()) || lock == null || !lock.answering) {
                    r.addProperty("status", "FAILED");
                    r.addProperty("errorCode", "BLE_REQUEST_NO_RESPONSE");
                } else if (LockStandIn.sum(p) != f[2]) {
                    r.addProperty("status", "FAILED");
                    r.addProperty("errorCode", "BLE_REQUEST_MALFORMED_COMMAND");
                } else {
                    int status = lock.apply(f[3] & 0xFF, p);
                    if (status == 0 && f[3] == 0x02) lock.records.get(lock.records.size() - 1)[1] = 105; // an operation through the gateway
                    if (status == 0) report(lock, f[3] & 0xFF, p);
                    r.addProperty("status", status == 0 ? "SUCCESS" : "FAILED");
                    if (status != 0) r.addProperty("errorCode", "BLE_REQUEST_FAILURE");
                }
                results.put(d.get("seqId").getAsInt(), r);
                return new JsonObject();
            }
            case "/v1/transparent-cmd-res": {
                JsonObject r = results.get(d.get("seqId").getAsInt());
                if (r != null) return r;
                r = new JsonObject();
                r.addProperty("status", "UNKNOWN");
                return r;
            }
            default: return null;
        }
    }

    /** The gateway reports the modes its lock now has into the lock's cloud records (inside lock inverted, as the cloud keeps it),
     *  and a key it added or deleted there (code {1 add / 3 delete, type, index}; PIN 1, fingerprint 2 and card 3 are the cloud's 0, 4 and 3). */
    private void report(LockStandIn lock, int cmd, byte[] p) {
        for (CloudStandIn.Account x : cloud.accounts.values())
            for (JsonObject dev : x.devices)
                if (lock.deviceId.equals(id(dev)) && dev.has("detail")) {
                    JsonObject ext = dev.getAsJsonObject("detail").getAsJsonObject("extend");
                    ext.addProperty("leavemode", lock.awayMode ? 1 : 0);
                    ext.addProperty("insidelock", lock.insideLock ? 0 : 1);
                    ext.addProperty("powersave", lock.powerSave ? 1 : 0);
                    ext.addProperty("autolock", lock.autoLock);
                    if (cmd != 0x03 || p[0] != 1 && p[0] != 3 || (p[2] & 0xFF) >= 0xFE) continue; // not a key (0xFE up: the administrator code)
                    JsonObject key = new JsonObject();
                    key.addProperty("type", p[1] == 1 ? 0 : p[1] == 2 ? 4 : 3);
                    key.addProperty("index", p[2] & 0xFF);
                    putKey(ext.getAsJsonArray("keys"), key, p[0] == 1);
                }
    }

    /** The account that owns the lock (not one it is shared with), or null. */
    private String owner(String deviceId) {
        for (CloudStandIn.Account x : cloud.accounts.values())
            for (JsonObject dev : x.devices)
                if (deviceId.equals(id(dev)) && dev.getAsJsonObject("device").get("conType").getAsInt() == 1) return x.user;
        return null;
    }

    /** The cloud's ext of the user's lock with the given did. */
    private static JsonObject ext(CloudStandIn.Account a, String did) throws CloudStandIn.Fail {
        for (JsonObject dev : a.devices)
            if (dev.has("detail") && did.equals(dev.getAsJsonObject("detail").get("_id").getAsString()))
                return dev.getAsJsonObject("detail").getAsJsonObject("extend");
        throw new CloudStandIn.Fail(CloudStandIn.BAD_REQUEST, "No lock " + did);
    }

    /** Drops the cloud's copy of the key (type and index name it), then adds the key when it was added. */
    private static void putKey(JsonArray keys, JsonElement key, boolean added) {
        for (int i = keys.size() - 1; i >= 0; i--) if (sameKey(keys.get(i), key)) keys.remove(i);
        if (added) keys.add(key.deepCopy());
    }

    private static boolean sameKey(JsonElement a, JsonElement b) {
        return a.getAsJsonObject().get("type").equals(b.getAsJsonObject().get("type")) && a.getAsJsonObject().get("index").equals(b.getAsJsonObject().get("index"));
    }

    private static String id(JsonObject record) {
        return record.getAsJsonObject("device").get("deviceId").getAsString();
    }
}
