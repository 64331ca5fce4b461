// Stands for the part of the app's cloud that serves locks, their keys, records and settings, and the gateway command path; state in memory,
// answers computed from it (see CloudStandIn).
package com.elrifen.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public final class DeviceArea implements CloudStandIn.Area {
    private final CloudStandIn cloud;

    DeviceArea(CloudStandIn cloud) { this.cloud = cloud; }

    @Override
    public JsonElement post(String path, JsonObject d, CloudStandIn.Session s) throws CloudStandIn.Fail {
        CloudStandIn.Account a = s == null ? null : cloud.accounts.get(s.user);
        switch (path) {
            case "/v3/dev/postinfo": { // attributes the app read from the lock
                JsonObject ext = ext(a, d.get("did").getAsString());
                for (Map.Entry<String, JsonElement> e : d.entrySet())
                    if (!e.getKey().equals("did")) ext.add(e.getKey(), e.getValue());
                return new JsonObject();
            }
            default: return null;
        }
    }

    private static JsonObject ext(CloudStandIn.Account a, String did) throws CloudStandIn.Fail {
        for (JsonObject dev : a.devices)
            if (dev.has("detail") && did.equals(dev.getAsJsonObject("detail").get("_id").getAsString()))
                return dev.getAsJsonObject("detail").getAsJsonObject("extend");
        throw new CloudStandIn.Fail(CloudStandIn.BAD_REQUEST, "No lock " + did);
    }
}
