// Stands for the part of the app's cloud that serves firmware images and update queries; state in memory,
// answers computed from it (see CloudStandIn).
package com.elrifen.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class FirmwareArea implements CloudStandIn.Area {
    private final CloudStandIn cloud;

    FirmwareArea(CloudStandIn cloud) { this.cloud = cloud; }

    @Override
    public JsonElement post(String path, JsonObject d, CloudStandIn.Session s) throws CloudStandIn.Fail {
        switch (path) {
            default: return null;
        }
    }
}
