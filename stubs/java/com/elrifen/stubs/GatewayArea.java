// Stands for the part of the app's cloud that serves gateways: binding, settings and sub-devices; state in memory,
// answers computed from it (see CloudStandIn).
package com.elrifen.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class GatewayArea implements CloudStandIn.Area {
    /** /v1/check-bind codes: bound to the asking account, bound to another one; any other: still binding. */
    public static final int BOUND = 0, BINDING = 2, BOUND_BY_OTHER = 7;

    private final CloudStandIn cloud;
    /** Where /v1/app-startup sends the app for its AP pairing (apServerURL), once a gateway stand-in runs. */
    public volatile String apServerURL;
    /** Bind tokens from /v1/req-bind: token -> the account that asked for it. */
    final Map<String, String> tokens = new HashMap<>();
    /** Tokens a gateway came online with: token -> its device ID. */
    final Map<String, String> used = new HashMap<>();
    /** Gateways told to restart, in order. */
    public final List<String> restarts = new ArrayList<>();

    GatewayArea(CloudStandIn cloud) { this.cloud = cloud; }

    /** A gateway that joined its home Wi-Fi reports itself with the token it was given; an unowned
     *  gateway becomes the device of the token's account. */
    public void online(String token, String deviceId, String model) {
        synchronized (cloud) {
            String user = tokens.get(token);
            if (user == null) return;
            used.put(token, deviceId);
            if (owner(deviceId) == null) cloud.accounts.get(user).devices.add(record(deviceId, model));
        }
    }

    /** A gateway's record in an account's device list: list entry, general data, status, base info. */
    public static JsonObject record(String deviceId, String model) {
        JsonObject device = new JsonObject(), general = new JsonObject(), status = new JsonObject(), base = new JsonObject();
        for (JsonObject o : new JsonObject[]{device, general, status}) {
            o.addProperty("deviceId", deviceId);
            o.addProperty("deviceType", 1);
        }
        device.addProperty("mac", "");
        device.addProperty("alias", deviceId);
        device.addProperty("conType", 1);
        device.addProperty("assocStatus", 1);
        general.addProperty("mode", model);
        general.addProperty("vendor", "alfred");
        status.addProperty("onlineStatus", 2);
        status.add("subDevices", new JsonArray());
        base.addProperty("status", 2);
        base.addProperty("firmwareVer", "1.0.0");
        base.addProperty("wifiSignal", -50);
        base.addProperty("tzName", "UTC");
        base.addProperty("tzDistrict", "UTC");
        base.addProperty("supportCloudTimeZone", true);
        JsonObject r = new JsonObject();
        r.add("device", device);
        r.add("general", general);
        r.add("status", status);
        r.add("baseInfo", base);
        return r;
    }

    @Override
    public JsonElement post(String path, JsonObject d, CloudStandIn.Session s) throws CloudStandIn.Fail {
        switch (path) {
            case "/v1/req-bind": {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, s.user);
                JsonObject r = new JsonObject();
                r.addProperty("token", token);
                return r;
            }
            case "/v1/check-bind": {
                String token = d.get("bindToken").getAsString();
                if (!s.user.equals(tokens.get(token))) throw new CloudStandIn.Fail(CloudStandIn.BAD_REQUEST, "Unknown bind token");
                String id = used.get(token);
                JsonObject r = new JsonObject();
                r.addProperty("code", id == null ? BINDING : s.user.equals(owner(id)) ? BOUND : BOUND_BY_OTHER);
                if (id != null) r.addProperty("deviceID", id);
                return r;
            }
            case "/v1/alias-name":
                mine(s, d.get("deviceId").getAsString()).getAsJsonObject("device").addProperty("alias", d.get("aliasName").getAsString());
                return new JsonObject();
            case "/v1/change-alias-name": {
                JsonObject gw = find(s, d.get("deviceId").getAsString());
                if (gw == null || !gw.has("baseInfo")) return null;
                gw.getAsJsonObject("device").addProperty("alias", d.get("name").getAsString());
                return new JsonObject();
            }
            case "/v1/time-config": {
                JsonObject base = gateway(s, d).getAsJsonObject("baseInfo");
                base.addProperty("tzName", d.get("tzName").getAsString());
                base.addProperty("tzDistrict", d.get("tzDistrict").getAsString());
                return new JsonObject();
            }
            case "/v1/restart":
                gateway(s, d);
                restarts.add(d.get("deviceId").getAsString());
                return new JsonObject();
            case "/v1/upgrade-confirm": {
                // the gateway takes the offered firmware: it runs it when it is back
                JsonObject base = gateway(s, d).getAsJsonObject("baseInfo");
                JsonObject r = new JsonObject();
                r.addProperty("success", base.has("newVersion")
                        && base.getAsJsonObject("newVersion").get("version").equals(d.get("version")));
                if (r.get("success").getAsBoolean()) {
                    base.add("firmwareVer", d.get("version"));
                    base.remove("newVersion");
                }
                return r;
            }
            case "/v1/remove":
                // the gateway server lets go of a gateway that no account holds any more
                if (owner(d.get("deviceId").getAsString()) != null) throw new CloudStandIn.Fail(CloudStandIn.BAD_REQUEST, "Gateway still bound");
                return new JsonObject();
            case "/v1/wipe-data":
                // no records or messages of gateways are kept here to wipe
                return new JsonObject();
            case "/v1/fetch-infos": {
                JsonArray infos = new JsonArray();
                for (JsonElement e : d.getAsJsonArray("devices"))
                    for (JsonObject dev : cloud.accounts.get(s.user).devices)
                        if (dev.has("baseInfo") && id(dev).equals(e.getAsJsonObject().get("deviceId").getAsString())) {
                            JsonObject info = new JsonObject(), details = new JsonObject();
                            details.add("baseInfo", dev.get("baseInfo"));
                            info.addProperty("deviceId", id(dev));
                            info.add("details", details);
                            infos.add(info);
                        }
                JsonObject r = new JsonObject();
                r.add("infos", infos);
                return r;
            }
            case "/v1/bind":
            case "/v1/unbind": {
                // sub-device assignment ({deviceId, subDeviceId}), or the removal of a gateway
                String id = d.get("deviceId").getAsString();
                JsonObject gw = find(s, id);
                if (gw == null || !gw.has("baseInfo")) return null;
                if (d.has("subDeviceId")) {
                    mine(s, d.get("subDeviceId").getAsString()).getAsJsonObject("general")
                            .addProperty("master", path.equals("/v1/bind") ? id : null);
                    return new JsonObject();
                }
                if (path.equals("/v1/bind")) return null;
                cloud.accounts.get(s.user).devices.remove(gw);
                for (JsonObject dev : cloud.accounts.get(s.user).devices)
                    if (dev.has("general") && dev.getAsJsonObject("general").has("master")
                            && id.equals(dev.getAsJsonObject("general").get("master").getAsString()))
                        dev.getAsJsonObject("general").remove("master");
                return new JsonObject();
            }
            default: return null;
        }
    }

    private static String id(JsonObject dev) {
        return dev.getAsJsonObject("device").get("deviceId").getAsString();
    }

    private JsonObject find(CloudStandIn.Session s, String deviceId) {
        for (JsonObject dev : cloud.accounts.get(s.user).devices) if (id(dev).equals(deviceId)) return dev;
        return null;
    }

    /** The account's gateway that the request's deviceId names. */
    private JsonObject gateway(CloudStandIn.Session s, JsonObject d) throws CloudStandIn.Fail {
        JsonObject gw = mine(s, d.get("deviceId").getAsString());
        if (!gw.has("baseInfo")) throw new CloudStandIn.Fail(CloudStandIn.BAD_REQUEST, "Not a gateway");
        return gw;
    }

    private JsonObject mine(CloudStandIn.Session s, String deviceId) throws CloudStandIn.Fail {
        JsonObject dev = find(s, deviceId);
        if (dev == null) throw new CloudStandIn.Fail(CloudStandIn.BAD_REQUEST, "No such device " + deviceId);
        return dev;
    }

    /** The account whose device list holds the device, or null. */
    private String owner(String deviceId) {
        for (CloudStandIn.Account a : cloud.accounts.values())
            for (JsonObject dev : a.devices) if (id(dev).equals(deviceId)) return a.user;
        return null;
    }
}
