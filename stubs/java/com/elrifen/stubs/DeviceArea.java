// Stands for the part of the app's cloud that serves locks, their keys, records and settings, and the gateway command path; state in memory,
// answers computed from it (see CloudStandIn).
package com.elrifen.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class DeviceArea implements CloudStandIn.Area {
    private final CloudStandIn cloud;

    DeviceArea(CloudStandIn cloud) { this.cloud = cloud; }

    @Override
    public JsonElement post(String path, JsonObject d, CloudStandIn.Session s) throws CloudStandIn.Fail {
        switch (path) {
            default: return null;
        }
    }
}
