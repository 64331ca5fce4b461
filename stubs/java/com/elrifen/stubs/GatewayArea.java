// Stands for the part of the app's cloud that serves gateways: binding, settings and sub-devices; state in memory,
// answers computed from it (see CloudStandIn).
package com.elrifen.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class GatewayArea implements CloudStandIn.Area {
    private final CloudStandIn cloud;

    GatewayArea(CloudStandIn cloud) { this.cloud = cloud; }

    @Override
    public JsonElement post(String path, JsonObject d, CloudStandIn.Session s) throws CloudStandIn.Fail {
        switch (path) {
            default: return null;
        }
    }
}
