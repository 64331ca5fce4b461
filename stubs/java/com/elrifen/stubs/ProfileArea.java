// Stands for the part of the app's cloud that serves the account's third-party services and its other Me-tab endpoints; state in memory,
// answers computed from it (see CloudStandIn).
package com.elrifen.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class ProfileArea implements CloudStandIn.Area {
    private final CloudStandIn cloud;

    ProfileArea(CloudStandIn cloud) { this.cloud = cloud; }

    @Override
    public JsonElement post(String path, JsonObject d, CloudStandIn.Session s) throws CloudStandIn.Fail {
        switch (path) {
            default: return null;
        }
    }
}
