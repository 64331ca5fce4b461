// Stands for the part of the app's cloud that serves family members, shared keys and invitations; state in memory,
// answers computed from it (see CloudStandIn).
package com.elrifen.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class FamilyArea implements CloudStandIn.Area {
    private final CloudStandIn cloud;

    FamilyArea(CloudStandIn cloud) { this.cloud = cloud; }

    @Override
    public JsonElement post(String path, JsonObject d, CloudStandIn.Session s) throws CloudStandIn.Fail {
        switch (path) {
            default: return null;
        }
    }
}
