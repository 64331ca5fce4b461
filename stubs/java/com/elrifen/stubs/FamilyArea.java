// Stands for the part of the app's cloud that serves family members, shared keys and invitations; state in memory,
// answers computed from it (see CloudStandIn).
package com.elrifen.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FamilyArea implements CloudStandIn.Area {
    /** Family members per account: {personid, name, picindex, createAt, keys: [{did, type, index, value, ...}]}. */
    public final Map<String, List<JsonObject>> persons = new HashMap<>();
    /** Shared keys sent by any account: the SharedKey fields, plus "host" (the sending account),
     *  "deviceid", "key" (the token its link carries), "sent" (epoch seconds) and "guest" (who accepted). */
    public final List<JsonObject> shares = new ArrayList<>();
    /** Seconds an invitation link stays open; after that a state-0 key reads as state 1 (lapsed). */
    public volatile long inviteTtl = 7L * 86400;
    /** The link scheme the app opens (SplashActivity.handleIntent), a four-character prefix and the token. */
    public static final String LINK = "com.example.smarthome://key.";
    private final CloudStandIn cloud;
    private final SecureRandom random = new SecureRandom();
    private int next;

    FamilyArea(CloudStandIn cloud) { this.cloud = cloud; }

    @Override
    public JsonElement post(String path, JsonObject d, CloudStandIn.Session s) throws CloudStandIn.Fail {
        List<JsonObject> members = s == null ? null : persons.computeIfAbsent(s.user, k -> new ArrayList<>());
        switch (path) {
            case "/v1/person/list": {
                JsonArray out = new JsonArray();
                for (JsonObject p : members) out.add(view(s, p));
                return out;
            }
            case "/v1/person/create": {
                JsonObject p = new JsonObject();
                p.addProperty("personid", "p" + (++next));
                p.addProperty("name", str(d, "name"));
                p.addProperty("picindex", d.has("picindex") ? d.get("picindex").getAsInt() : 0);
                p.addProperty("createAt", String.valueOf(System.currentTimeMillis() / 1000));
                p.add("keys", new JsonArray());
                members.add(p);
                return view(s, p);
            }
            case "/v1/person/update": {
                JsonObject p = person(members, str(d, "personid"));
                p.addProperty("name", str(d, "name"));
                if (d.has("picindex")) p.add("picindex", d.get("picindex"));
                if (d.has("keys")) p.add("keys", d.getAsJsonArray("keys").deepCopy());
                // Keys taken over from other members are removed from them.
                for (JsonElement e : d.has("del") ? d.getAsJsonArray("del") : new JsonArray())
                    removeKey(person(members, str(e.getAsJsonObject(), "personid")), e.getAsJsonObject());
                return view(s, p);
            }
            case "/v1/person/deletekey": {
                JsonObject p = person(members, str(d, "personid"));
                removeKey(p, d);
                return view(s, p);
            }
            case "/v1/person/delete": {
                JsonObject p = person(members, str(d, "personid"));
                members.remove(p);
                for (JsonObject k : new ArrayList<>(shares))
                    if (k.get("host").getAsString().equals(s.user) && k.get("pid").equals(p.get("personid"))) unshare(k);
                return new JsonObject();
            }
            case "/v1/dev/keyperson": { // who holds each key of the lock
                JsonArray owners = new JsonArray();
                for (JsonObject p : members)
                    for (JsonElement e : p.getAsJsonArray("keys"))
                        if (e.getAsJsonObject().get("did").equals(d.get("did"))) {
                            JsonObject o = new JsonObject();
                            o.add("pid", p.get("personid"));
                            o.add("name", p.get("name"));
                            o.add("type", e.getAsJsonObject().get("type"));
                            o.add("index", e.getAsJsonObject().get("index"));
                            owners.add(o);
                        }
                return with("owners", owners);
            }
            case "/v1/dev/keychange": { // a key of the lock passes from one member to another
                for (JsonObject p : members) {
                    if (p.get("personid").equals(d.get("delpersonid"))) removeKey(p, d);
                    if (p.get("personid").equals(d.get("addpersonid"))) {
                        JsonObject k = d.deepCopy();
                        k.remove("delpersonid");
                        k.remove("addpersonid");
                        p.getAsJsonArray("keys").add(k);
                    }
                }
                return new JsonObject();
            }
            case "/v1/dev/share": {
                JsonObject p = person(members, str(d, "personid"));
                JsonObject k = d.deepCopy();
                k.remove("personid");
                k.addProperty("kid", "k" + (++next));
                k.add("pid", p.get("personid"));
                k.add("pname", p.get("name"));
                k.addProperty("dname", d.has("alias") ? d.get("alias").getAsString() : "");
                k.addProperty("host", s.user);
                k.addProperty("enable", true);
                k.addProperty("maskUserAccount", "");
                relink(k);
                shares.add(k);
                return view(k);
            }
            case "/v1/dev/reshare": {
                JsonObject k = share(s, str(d, "shareid"));
                relink(k);
                return view(k);
            }
            case "/v1/share/update": {
                JsonObject k = share(null, str(d, "shareid"));
                for (Map.Entry<String, JsonElement> e : d.entrySet())
                    if (!e.getKey().equals("shareid")) k.add(e.getKey(), e.getValue());
                if (d.has("devalias") && k.has("guest")) // the guest's own name for the lock, kept in its record's key
                    for (JsonObject r : cloud.accounts.get(k.get("guest").getAsString()).devices)
                        if (r.getAsJsonObject("device").get("deviceId").equals(k.get("deviceid")))
                            r.getAsJsonObject("detail").getAsJsonObject("extend").getAsJsonObject("sharekey").add("alias", d.get("devalias"));
                return view(k);
            }
            case "/v1/share/delete": {
                unshare(share(s, str(d, "sharekeyid")));
                return new JsonObject();
            }
            case "/v1/dev/sharekeyperson": { // the lock's shared keys with the members holding them
                JsonArray owners = new JsonArray();
                for (JsonObject k : shares)
                    if (k.get("host").getAsString().equals(s.user) && k.get("did").equals(d.get("did"))) {
                        JsonObject o = with("sharedKey", view(k));
                        o.add("name", person(members, k.get("pid").getAsString()).get("name"));
                        owners.add(o);
                    }
                return with("owners", owners);
            }
            case "/v1/share/alias": return view(open(str(d, "key")));
            case "/v1/share/accept": { // the invited account takes the key: the lock joins its devices as shared
                JsonObject k = open(str(d, "key"));
                CloudStandIn.Account guest = cloud.accounts.get(s.user);
                JsonObject record = null;
                for (JsonObject r : cloud.accounts.get(k.get("host").getAsString()).devices)
                    if (r.getAsJsonObject("device").get("deviceId").equals(k.get("deviceid"))) record = r.deepCopy();
                if (record == null) throw new CloudStandIn.Fail(CloudStandIn.BAD_REQUEST, "The shared lock is gone");
                k.addProperty("state", 2);
                k.addProperty("guest", s.user);
                k.addProperty("maskUserAccount", s.user.replaceAll("(?<=^.).*(?=@)", "***"));
                record.getAsJsonObject("device").addProperty("conType", 3);
                record.getAsJsonObject("device").add("alias", k.get("alias"));
                record.getAsJsonObject("detail").getAsJsonObject("extend").add("sharekey", view(k));
                guest.devices.add(record);
                return with("deviceID", k.get("deviceid"));
            }
            case "/v1/change-alias-name": { // the account's own name for one of its devices
                for (JsonObject r : cloud.accounts.get(s.user).devices)
                    if (r.getAsJsonObject("device").get("deviceId").equals(d.get("deviceId")))
                        r.getAsJsonObject("device").add("alias", d.get("name"));
                return new JsonObject();
            }
            default: return null;
        }
    }

    /** A member as the app reads it: its fields and the shared keys sent to it. */
    private JsonObject view(CloudStandIn.Session s, JsonObject p) {
        JsonObject v = p.deepCopy();
        JsonArray sent = new JsonArray();
        for (JsonObject k : shares)
            if (k.get("host").getAsString().equals(s.user) && k.get("pid").equals(p.get("personid"))) sent.add(view(k));
        v.add("sharedKeys", sent);
        return v;
    }

    /** A shared key as the app reads it, a pending one past inviteTtl as lapsed. */
    private JsonObject view(JsonObject k) {
        JsonObject v = k.deepCopy();
        if (v.get("state").getAsInt() == 0 && System.currentTimeMillis() / 1000 - v.get("sent").getAsLong() >= inviteTtl)
            v.addProperty("state", 1);
        for (String hidden : new String[]{"host", "key", "sent", "guest"}) v.remove(hidden);
        return v;
    }

    /** A new link for the key, pending again. */
    private void relink(JsonObject k) {
        byte[] b = new byte[8];
        random.nextBytes(b);
        k.addProperty("key", UacCrypto.hex(b));
        k.addProperty("url", LINK + k.get("key").getAsString());
        k.addProperty("state", 0);
        k.addProperty("sent", System.currentTimeMillis() / 1000);
    }

    /** Removes the key; a lock it was accepted into leaves the guest's devices. */
    private void unshare(JsonObject k) {
        shares.remove(k);
        if (k.has("guest") && cloud.accounts.containsKey(k.get("guest").getAsString()))
            cloud.accounts.get(k.get("guest").getAsString()).devices
                    .removeIf(r -> r.getAsJsonObject("device").get("deviceId").equals(k.get("deviceid")));
    }

    /** The pending, unlapsed key whose link carries the token. */
    private JsonObject open(String token) throws CloudStandIn.Fail {
        for (JsonObject k : shares)
            if (k.get("key").getAsString().equals(token)) {
                if (view(k).get("state").getAsInt() != 0) throw new CloudStandIn.Fail(CloudStandIn.BAD_REQUEST, "The invitation has expired");
                return k;
            }
        throw new CloudStandIn.Fail(CloudStandIn.BAD_REQUEST, "No such invitation");
    }

    /** The key by id, sent by this account (any account when s is null). */
    private JsonObject share(CloudStandIn.Session s, String kid) throws CloudStandIn.Fail {
        for (JsonObject k : shares)
            if (k.get("kid").getAsString().equals(kid) && (s == null || k.get("host").getAsString().equals(s.user))) return k;
        throw new CloudStandIn.Fail(CloudStandIn.BAD_REQUEST, "No shared key " + kid);
    }

    private static JsonObject person(List<JsonObject> members, String id) throws CloudStandIn.Fail {
        for (JsonObject p : members) if (p.get("personid").getAsString().equals(id)) return p;
        throw new CloudStandIn.Fail(CloudStandIn.BAD_REQUEST, "No member " + id);
    }

    private static void removeKey(JsonObject p, JsonObject key) {
        JsonArray keys = p.getAsJsonArray("keys");
        for (int i = keys.size() - 1; i >= 0; i--) {
            JsonObject k = keys.get(i).getAsJsonObject();
            if (k.get("did").equals(key.get("did")) && k.get("type").getAsInt() == key.get("type").getAsInt()
                    && k.get("index").getAsInt() == key.get("index").getAsInt()) keys.remove(i);
        }
    }

    private static String str(JsonObject d, String key) throws CloudStandIn.Fail {
        if (!d.has(key) || d.get(key).isJsonNull()) throw new CloudStandIn.Fail(CloudStandIn.BAD_REQUEST, "Missing " + key);
        return d.get(key).getAsString();
    }

    private static JsonObject with(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }
}
