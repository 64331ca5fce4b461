// Stands for the part of the app's cloud that serves event messages and push tokens; state in memory,
// answers computed from it (see CloudStandIn).
package com.elrifen.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class InboxArea implements CloudStandIn.Area {
    private final CloudStandIn cloud;
    /** Event messages ({type, body, eventTime in epoch seconds}) per device ID and per account. */
    public final Map<String, List<JsonObject>> deviceEvents = new HashMap<>();
    public final Map<String, List<JsonObject>> accountEvents = new HashMap<>();
    /** Push tokens registered per account, in the order they came. */
    public final Map<String, Set<String>> pushTokens = new HashMap<>();

    InboxArea(CloudStandIn cloud) { this.cloud = cloud; }

    /** Records a device's event, as the server does from a lock's uploaded records. */
    public void addDeviceEvent(String deviceId, int type, String body, long eventTime) {
        synchronized (cloud) { add(deviceEvents.computeIfAbsent(deviceId, k -> new ArrayList<>()), type, body, eventTime); }
    }

    /** Records an account message (sign-in elsewhere, a shared key, ...). */
    public void addAccountEvent(String user, int type, String body, long eventTime) {
        synchronized (cloud) { add(accountEvents.computeIfAbsent(user, k -> new ArrayList<>()), type, body, eventTime); }
    }

    private static void add(List<JsonObject> list, int type, String body, long eventTime) {
        JsonObject e = new JsonObject();
        e.addProperty("type", type);
        e.addProperty("body", body);
        e.addProperty("eventTime", eventTime);
        list.add(e);
    }

    @Override
    public JsonElement post(String path, JsonObject d, CloudStandIn.Session s) throws CloudStandIn.Fail {
        switch (path) {
            case "/v1/list-device-eventmsg": {
                String id = str(d, "deviceId");
                boolean own = false;
                for (JsonObject dev : cloud.accounts.get(s.user).devices)
                    own |= id.equals(dev.getAsJsonObject("device").get("deviceId").getAsString());
                if (!own) throw new CloudStandIn.Fail(CloudStandIn.BAD_REQUEST, "Not a device of this account");
                return page(deviceEvents.get(id), d);
            }
            case "/v1/list-user-eventmsg": return page(accountEvents.get(s.user), d);
            // The paths and the "pushToken" key are those jni.tasks.TaskExecutor sends; the app's
            // original code names no push-token endpoint, so they are unconfirmed.
            case "/v1/push-token":
                pushTokens.computeIfAbsent(s.user, k -> new LinkedHashSet<>()).add(str(d, "pushToken"));
                return new JsonObject();
            case "/v1/push-token-remove": {
                Set<String> tokens = pushTokens.get(s.user);
                if (tokens != null) tokens.remove(str(d, "pushToken"));
                return new JsonObject();
            }
            default: return null;
        }
    }

    /** Page "page" (from 1) of "limit" events, newest first, as {events}. */
    private static JsonObject page(List<JsonObject> events, JsonObject d) throws CloudStandIn.Fail {
        List<JsonObject> sorted = new ArrayList<>(events == null ? List.of() : events);
        sorted.sort((a, b) -> Long.compare(b.get("eventTime").getAsLong(), a.get("eventTime").getAsLong()));
        int limit = Integer.parseInt(str(d, "limit")), from = (Integer.parseInt(str(d, "page")) - 1) * limit;
        if (limit <= 0 || from < 0) throw new CloudStandIn.Fail(CloudStandIn.BAD_REQUEST, "Bad page");
        JsonArray out = new JsonArray();
        for (int i = from; i < Math.min(from + limit, sorted.size()); i++) out.add(sorted.get(i));
        JsonObject r = new JsonObject();
        r.add("events", out);
        return r;
    }

    private static String str(JsonObject d, String key) throws CloudStandIn.Fail {
        JsonElement e = d.get(key);
        if (e == null || e.isJsonNull()) throw new CloudStandIn.Fail(CloudStandIn.BAD_REQUEST, "Missing " + key);
        return e.getAsString();
    }
}
