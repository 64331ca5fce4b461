// Stands for the app's cloud: the config server (sdc_url: /v1/pinner-ssl, /v1/app-startup,
// /v1/timezones, /v1/modeability) and every server /v1/app-startup names (uac, dev, gateway,
// upgrade, emc, log). One in-memory HTTP server on 127.0.0.1; each answer is computed from its
// state and the request, in the {meta, data} -> ResponseBean shape of jni/cloudapi/ApiClient.
package com.elrifen.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.zone.ZoneRulesProvider;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/** State fields are guarded by this object's monitor: tests use them inside synchronized (server). */
public final class CloudStandIn {
    /** Result codes; 0 is success, 1050 is the code the client reads as a wrong mail code. */
    public static final int OK = 0, BAD_REQUEST = 1001, NO_ACCOUNT = 1002, ACCOUNT_EXISTS = 1003,
            WRONG_PASSWORD = 1004, NO_CHALLENGE = 1005, BAD_TOKEN = 1006, NO_CONFIG = 1007, WRONG_CODE = 1050;
    /** Paths the client sends unsigned (ConfigApi.isExemptPath + AccountApi.isAuthFreePath). */
    static final Set<String> UNSIGNED = Set.of("/v1/pinner-ssl", "/v1/app-startup", "/v1/timezones",
            "/v1/modeability", "/v1/challenge", "/v1/signin", "/v2/signup", "/v2/signup-check", "/v1/signout",
            "/v1/change-password", "/v2/reset-password", "/v2/account-active", "/v1/logout", "/v2/verifycode",
            "/v2/sms-signup", "/v2/sms-reset-password", "/v1/refresh-token");

    public static final class Account {
        public final String user;
        public String password, alias = "";
        public int pushEnable = 1;
        /** Each device as {device: DeviceBean, general: DeviceGeneralBean, detail: KdsLockBean, status:
         *  a Wi-Fi lock's /v2/devstatus entry} JSON; device.deviceId names it. */
        public final List<JsonObject> devices = new ArrayList<>();
        Account(String user, String password) { this.user = user; this.password = password; }
    }

    static final class Session { String user, access, refresh, sign; long accessEnd, refreshEnd; }

    /** A sign-up or reset waiting for the mailed code. */
    static final class Pending { String action, password, code; }

    public final Map<String, Account> accounts = new HashMap<>();
    final List<Session> sessions = new ArrayList<>();
    final Map<String, UacCrypto.Challenge> challenges = new HashMap<>();
    final Map<String, Pending> pending = new HashMap<>();
    /** Mail sent per address, oldest first. */
    public final Map<String, List<String>> mailboxes = new HashMap<>();
    /** Certificate pins served by /v1/pinner-ssl ({host, certificate[], ...}); none by default. */
    public final List<JsonObject> pins = new ArrayList<>();
    /** Bodies received by /v1/keepalive, in order. */
    public final List<JsonObject> keepAlives = new ArrayList<>();
    /** Model abilities ({mode, imode, umode, resURL, version}) for /v1/modeability. */
    public final List<JsonObject> modelAbilities = new ArrayList<>();
    /** Latest app release per applicationId ({lastVersion, priority, memoURL, ...}) for /v1/fws/appfwcheck. */
    public final Map<String, JsonObject> appReleases = new HashMap<>();
    /** False: the server holds no startup config, so /v1/app-startup answers NO_CONFIG. */
    public volatile boolean startupConfigured = true;
    public volatile long accessTtl = 7200, refreshTtl = 30L * 86400;

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();

    /** The endpoints of one area of the cloud, kept in its own file; post answers null for a path
     *  that is not its own. */
    interface Area { JsonElement post(String path, JsonObject d, Session s) throws Fail; }

    private final List<Area> areas = new ArrayList<>();
    /** Locks, their keys, records and settings, and the gateway command path. */
    public final DeviceArea device = area(new DeviceArea(this));
    /** Family members, shared keys and invitations. */
    public final FamilyArea family = area(new FamilyArea(this));
    /** Event messages and push tokens. */
    public final InboxArea inbox = area(new InboxArea(this));
    /** Gateways: binding, settings, sub-devices. */
    public final GatewayArea gateway = area(new GatewayArea(this));
    /** Firmware images and update queries. */
    public final FirmwareArea firmware = area(new FirmwareArea(this));
    /** The account's third-party services and its other Me-tab endpoints. */
    public final ProfileArea profile = area(new ProfileArea(this));

    private <A extends Area> A area(A a) { areas.add(a); return a; }

    private CloudStandIn(HttpServer http) { this.http = http; }

    public static CloudStandIn start(int port) throws IOException {
        CloudStandIn s = new CloudStandIn(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
        s.http.createContext("/", s::exchange);
        s.profile.serve(s.http);
        s.firmware.serve(s.http);
        s.http.start();
        return s;
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    public synchronized Account addAccount(String user, String password) {
        Account a = new Account(user, password);
        accounts.put(user, a);
        return a;
    }

    /** The last code mailed to the address, read from the mail text as a mail reader would. */
    public synchronized String lastMailedCode(String address) {
        List<String> box = mailboxes.get(address);
        return box == null || box.isEmpty() ? null : box.get(box.size() - 1).replaceAll("\\D", "");
    }

    private void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        String type = "application/json; charset=utf-8", out;
        if (ex.getRequestMethod().equals("GET")) {
            String title = path.equals("/agreement") ? "User Agreement" : path.equals("/privacy")
                    ? "Privacy Policy" : path.equals("/help") ? "Help Center" : null;
            type = "text/html; charset=utf-8";
            status = title == null ? 404 : 200;
            out = title == null ? "Not found" : "<!DOCTYPE html><html><head><title>" + title
                    + "</title></head><body><h1>" + title + "</h1><p>Served by " + url() + path + "</p></body></html>";
        } else {
            JsonObject result;
            synchronized (this) {
                try {
                    JsonObject req = JsonParser.parseString(body).getAsJsonObject();
                    JsonObject data = req.get("data") instanceof JsonObject ? req.getAsJsonObject("data") : new JsonObject();
                    Session s = UNSIGNED.contains(path) ? null : verify(path, body, ex.getRequestHeaders());
                    result = envelope(OK, "success", post(path, data, s));
                } catch (Fail f) {
                    result = envelope(f.code, f.getMessage(), null);
                    if (f.code == 404) status = 404;
                } catch (RuntimeException e) {
                    result = envelope(BAD_REQUEST, "Illegal request: " + e, null);
                }
            }
            out = result.toString();
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    /** The ResponseBean JSON: result code, message and the result element. */
    static JsonObject envelope(int code, String message, JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("result", result);
        return o;
    }

    private JsonElement post(String path, JsonObject d, Session s) throws Fail {
        switch (path) {
            case "/v1/pinner-ssl": return obj("configs", new Gson().toJsonTree(pins));
            case "/v1/app-startup": {
                if (!startupConfigured) throw new Fail(NO_CONFIG, "No startup config on this server");
                JsonObject c = new JsonObject();
                for (String k : new String[]{"uacServer", "devServer", "gatewayServer", "upgradeServer", "emcServer", "logServer"})
                    c.addProperty(k, url());
                c.addProperty("agreementURL", url() + "/agreement");
                c.addProperty("privacyURL", url() + "/privacy");
                c.addProperty("helpURL", url() + "/help");
                c.addProperty("apServerURL", gateway.apServerURL != null ? gateway.apServerURL : "127.0.0.1:" + http.getAddress().getPort());
                return obj("config", c);
            }
            case "/v1/challenge": {
                String user = str(d, "username"), action = str(d, "action");
                boolean exists = accounts.containsKey(user);
                if (!Set.of("signin", "signup", "resetpassword", "changepassword", "logout").contains(action))
                    throw new Fail(BAD_REQUEST, "Unknown action " + action);
                if (action.equals("signup") == exists)
                    throw exists ? new Fail(ACCOUNT_EXISTS, "Account already exists") : new Fail(NO_ACCOUNT, "Account not found");
                UacCrypto.Challenge c = new UacCrypto.Challenge();
                challenges.put(str(d, "agentToken") + "\n" + user + "\n" + action, c);
                return c.toClient();
            }
            case "/v1/signin": {
                Account a = account(str(d, "username"));
                checkPassword(a, open(take(d, "signin", a.user), d, "password"));
                return signin(newSession(a.user), a);
            }
            case "/v2/signup":
            case "/v2/reset-password": {
                String user = str(d, "username"), action = path.equals("/v2/signup") ? "signup" : "resetpassword";
                Pending p = new Pending();
                p.password = open(take(d, action, user), d, "password");
                p.action = action;
                p.code = String.format("%06d", random.nextInt(1000000));
                pending.put(user, p);
                mailboxes.computeIfAbsent(user, k -> new ArrayList<>()).add("Your verification code is " + p.code);
                return obj("username", user);
            }
            case "/v2/verifycode": {
                String user = str(d, "username");
                Pending p = pending.get(user);
                if (p == null || !p.code.equals(str(d, "code"))) throw new Fail(WRONG_CODE, "Wrong verification code");
                pending.remove(user);
                if (p.action.equals("signup")) addAccount(user, p.password);
                else {
                    account(user).password = p.password;
                    sessions.removeIf(x -> x.user.equals(user));
                }
                return obj("username", user);
            }
            case "/v1/change-password": {
                Session old = byRefresh(str(d, "refreshToken"));
                Account a = account(old.user);
                UacCrypto.Challenge c = take(d, "changepassword", a.user);
                checkPassword(a, open(c, d, "password"));
                a.password = open(c, d, "newPassword");
                sessions.removeIf(x -> x.user.equals(a.user));
                return signin(newSession(a.user), a);
            }
            case "/v1/logout": {
                Account a = account(str(d, "username"));
                checkPassword(a, open(take(d, "logout", a.user), d, "password"));
                if (!byRefresh(str(d, "refreshToken")).user.equals(a.user)) throw new Fail(BAD_TOKEN, "Not this account's session");
                accounts.remove(a.user);
                sessions.removeIf(x -> x.user.equals(a.user));
                return new JsonObject();
            }
            case "/v1/signout": sessions.remove(byRefresh(str(d, "refreshToken"))); return new JsonObject();
            case "/v1/refresh-token": {
                Session old = byRefresh(str(d, "refreshToken"));
                if (!old.access.equals(str(d, "accessToken"))) throw new Fail(BAD_TOKEN, "Access token does not match");
                sessions.remove(old);
                return signin(newSession(old.user), account(old.user));
            }
            case "/v1/rename": {
                Account a = account(s.user);
                a.alias = str(d, "alias");
                return obj("alias", a.alias);
            }
            case "/v2/device-list": {
                JsonArray list = new JsonArray(), generals = new JsonArray();
                for (JsonObject dev : account(s.user).devices) {
                    list.add(dev.get("device"));
                    generals.add(dev.get("general"));
                }
                JsonObject r = obj("devices", list);
                r.add("generals", generals);
                return r;
            }
            case "/v3/dev/detail": return devices(s, d, "deviceid", "detail");
            case "/v1/fws/appfwcheck": {
                JsonObject r = appReleases.get(str(d, "applicationId"));
                return r != null ? r : obj("lastVersion", "");
            }
            case "/v1/keepalive": keepAlives.add(d); return new JsonObject();
            case "/v1/modeability": {
                String version = "";
                for (JsonObject m : modelAbilities)
                    if (m.get("version").getAsString().compareTo(version) > 0) version = m.get("version").getAsString();
                JsonObject r = obj("version", version);
                r.add("abilities", version.equals(str(d, "version")) ? new JsonArray() : new Gson().toJsonTree(modelAbilities));
                return r;
            }
            case "/v1/timezones": {
                // The JDK's tz database: its version, each zone with its standard offset (tzValue in
                // minutes) and each zone as a district named by its id.
                Instant now = Instant.now();
                JsonArray zones = new JsonArray(), districts = new JsonArray();
                for (String id : new TreeSet<>(ZoneId.getAvailableZoneIds())) {
                    ZoneOffset off = ZoneId.of(id).getRules().getStandardOffset(now);
                    String utc = off.getTotalSeconds() == 0 ? "+00:00" : off.getId();
                    JsonObject z = obj("tzName", id), district = obj("tzName", id);
                    z.addProperty("tzUTC", "UTC" + utc);
                    z.addProperty("tzGMT", "GMT" + utc);
                    z.addProperty("tzValue", off.getTotalSeconds() / 60);
                    z.addProperty("tzString", "(UTC" + utc + ") " + id);
                    zones.add(z);
                    district.addProperty("tzUtc", "UTC" + utc);
                    district.addProperty("en", id.replace('_', ' '));
                    districts.add(district);
                }
                JsonObject r = obj("version", ZoneRulesProvider.getVersions("UTC").lastKey());
                r.add("timeZones", zones);
                r.add("districts", districts);
                return r;
            }
            default: {
                for (Area area : areas) {
                    JsonElement r = area.post(path, d, s);
                    if (r != null) return r;
                }
                throw new Fail(404, "No such endpoint " + path);
            }
        }
    }

    /** The challenge this agent fetched for the user and action; each is used once. */
    private UacCrypto.Challenge take(JsonObject d, String action, String user) throws Fail {
        UacCrypto.Challenge c = challenges.remove(str(d, "agentToken") + "\n" + user + "\n" + action);
        if (c == null) throw new Fail(NO_CHALLENGE, "No challenge for " + action);
        return c;
    }

    /** The given part of each of the user's devices that the request's "devs" names by the key. */
    private JsonArray devices(Session s, JsonObject d, String key, String part) throws Fail {
        JsonArray out = new JsonArray();
        for (JsonElement e : d.has("devs") ? d.getAsJsonArray("devs") : new JsonArray())
            for (JsonObject dev : account(s.user).devices)
                if (dev.getAsJsonObject("device").get("deviceId").equals(e.getAsJsonObject().get(key)) && dev.has(part))
                    out.add(dev.get(part));
        return out;
    }

    /** A field sealed with the challenge keys and the request nonce, opened. */
    private static String open(UacCrypto.Challenge c, JsonObject d, String field) throws Fail {
        String plain = c.open(str(d, field), str(d, "nonce"));
        if (plain == null) throw new Fail(BAD_REQUEST, "Sealed " + field + " does not open");
        return plain;
    }

    private static void checkPassword(Account a, String password) throws Fail {
        if (!a.password.equals(password)) throw new Fail(WRONG_PASSWORD, "Wrong password");
    }

    private Account account(String user) throws Fail {
        Account a = accounts.get(user);
        if (a == null) throw new Fail(NO_ACCOUNT, "Account not found");
        return a;
    }

    private Session byRefresh(String refresh) throws Fail {
        for (Session x : sessions)
            if (x.refresh.equals(refresh) && x.refreshEnd > System.currentTimeMillis() / 1000) return x;
        throw new Fail(BAD_TOKEN, "Invalid refresh token");
    }

    private Session newSession(String user) {
        Session s = new Session();
        s.user = user;
        s.access = UacCrypto.hex(bytes(32));
        s.refresh = UacCrypto.hex(bytes(32));
        s.sign = UacCrypto.hex(bytes(32));
        long now = System.currentTimeMillis() / 1000;
        s.accessEnd = now + accessTtl;
        s.refreshEnd = now + refreshTtl;
        sessions.add(s);
        return s;
    }

    private JsonObject signin(Session s, Account a) {
        JsonObject o = obj("accessToken", s.access);
        o.addProperty("refreshToken", s.refresh);
        o.addProperty("signToken", s.sign);
        o.addProperty("alias", a.alias);
        o.addProperty("scope", "all");
        o.addProperty("tokenType", "Bearer");
        o.addProperty("accessExpiresIn", accessTtl);
        o.addProperty("refreshExpiresIn", refreshTtl);
        o.addProperty("pushEnable", a.pushEnable);
        return o;
    }

    /** Checks the Bearer token and X-UAC-Signature the way SignatureInterceptor makes them. */
    private Session verify(String path, String body, Headers h) throws Fail {
        String auth = h.getFirst("Authorization"), sig = h.getFirst("X-UAC-Signature");
        long now = System.currentTimeMillis() / 1000;
        for (Session s : sessions)
            if (auth != null && auth.equals("Bearer " + s.access) && s.accessEnd > now) {
                String[] p = sig == null ? new String[0] : sig.split(";");
                String toSign = "HMAC-SHA256\n" + (p.length == 3 ? p[1] : "") + "\n"
                        + UacCrypto.sha256Hex("POST\n" + path + "\n" + UacCrypto.sha256Hex(body) + "\n");
                if (p.length == 3 && p[0].equals("UAC1-HMAC-SHA256") && p[2].equals(UacCrypto.hmacHex(s.sign, toSign)))
                    return s;
                throw new Fail(BAD_TOKEN, "Bad signature");
            }
        throw new Fail(BAD_TOKEN, "Invalid access token");
    }

    private byte[] bytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private static String str(JsonObject d, String key) throws Fail {
        JsonElement e = d.get(key);
        if (e == null || e.isJsonNull()) throw new Fail(BAD_REQUEST, "Missing " + key);
        return e.getAsString();
    }

    private static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof JsonElement) o.add(key, (JsonElement) value);
        else o.addProperty(key, (String) value);
        return o;
    }

    static final class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }
}
