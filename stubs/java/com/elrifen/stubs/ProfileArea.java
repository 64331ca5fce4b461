// Stands for the part of the app's cloud that serves the account's third-party services and its other Me-tab endpoints; state in memory,
// answers computed from it (see CloudStandIn). It also stands for the voice assistant's servers
// the app reaches with its own clients, which can't be had here: Login with Amazon (/lwa/: the
// account-link consent page and the token endpoint) and the Alexa skill API (/alexa/: the skill's
// enablement), and it serves the app releases' notes (/notes/) that /v1/fws/appfwcheck names.
package com.elrifen.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ProfileArea implements CloudStandIn.Area {
    /** The skill the app links (R.string.alexa_skill_id). */
    public static final String SKILL_ID = "amzn1.ask.skill.YOUR_SKILL_ID";

    private final CloudStandIn cloud;
    private final SecureRandom random = new SecureRandom();

    /** Markdown documents by path, served by GET (an app release's memoURL names one). */
    public final Map<String, String> releaseNotes = new HashMap<>();
    /** Users whose skill is enabled and linked to their account. */
    public final Set<String> alexaLinked = new HashSet<>();
    /** Link requests from /v1/alexa-skill-get by id, as {user, redirect, state}. */
    final Map<String, String[]> linkRequests = new HashMap<>();
    /** Authorization codes the consent page gave, refresh and access tokens: each names its user. */
    final Map<String, String> codes = new HashMap<>(), refreshTokens = new HashMap<>(), accessTokens = new HashMap<>();

    ProfileArea(CloudStandIn cloud) { this.cloud = cloud; }

    /** Puts the voice assistant's servers and the release notes on the cloud's server. */
    void serve(HttpServer http) {
        for (String prefix : new String[]{"/lwa/", "/alexa/", "/notes/"}) http.createContext(prefix, this::exchange);
    }

    @Override
    public JsonElement post(String path, JsonObject d, CloudStandIn.Session s) throws CloudStandIn.Fail {
        switch (path) {
            case "/v1/alexa-skill-get": {
                String id = token();
                linkRequests.put(id, new String[]{s.user, d.get("redirectUrl").getAsString(), d.get("state").getAsString()});
                String consent = cloud.url() + "/lwa/authorize?request=" + id;
                JsonObject r = new JsonObject();
                r.addProperty("alexaAppUrl", consent);
                r.addProperty("lwaFallbackUrl", consent);
                return r;
            }
            case "/v1/alexa-skill-enable": {
                String user = codes.remove(d.get("authorizationCode").getAsString());
                if (!s.user.equals(user)) throw new CloudStandIn.Fail(CloudStandIn.BAD_REQUEST, "Invalid authorization code");
                alexaLinked.add(user);
                String refresh = token();
                refreshTokens.put(refresh, user);
                JsonObject r = new JsonObject();
                r.addProperty("status", "ENABLED");
                r.addProperty("refreshToken", refresh);
                return r;
            }
            default: return null;
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod(), out = "";
        int status = 200;
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        q.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        synchronized (cloud) {
            String bearer = String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).replace("Bearer ", "");
            String user = accessTokens.get(bearer);
            if (path.startsWith("/notes/")) {
                out = releaseNotes.get(path);
                status = out == null ? 404 : 200;
            } else if (path.equals("/lwa/authorize")) {
                // The user consents: back to the app's redirect URL with a code and the app's state.
                String[] r = linkRequests.remove(q.get("request"));
                if (r == null) status = 404;
                else {
                    String code = token();
                    codes.put(code, r[0]);
                    ex.getResponseHeaders().set("Location", r[1] + "?code=" + code + "&state=" + enc(r[2]));
                    status = 302;
                }
            } else if (path.equals("/lwa/auth/o2/token") && "refresh_token".equals(q.get("grant_type"))) {
                String owner = refreshTokens.get(q.get("refresh_token"));
                if (owner == null) {
                    status = 400;
                    out = "{\"error\":\"invalid_grant\",\"error_description\":\"The refresh token is invalid\"}";
                } else {
                    String access = token();
                    accessTokens.put(access, owner);
                    out = "{\"access_token\":\"" + access + "\",\"refresh_token\":\"" + q.get("refresh_token")
                            + "\",\"token_type\":\"bearer\",\"expires_in\":3600}";
                }
            } else if (path.equals("/alexa/v1/users/~current/skills/" + SKILL_ID + "/enablement")) {
                if (user == null) {
                    status = 401;
                    out = "{\"message\":\"Invalid access token\"}";
                } else if (!alexaLinked.contains(user)) {
                    status = 404;
                    out = "{\"message\":\"The skill is not enabled\"}";
                } else if (method.equals("DELETE")) {
                    alexaLinked.remove(user);
                    refreshTokens.values().removeIf(user::equals);
                    status = 204;
                } else {
                    out = "{\"skill\":{\"id\":\"" + SKILL_ID + "\",\"stage\":\"live\"},\"status\":\"ENABLED\","
                            + "\"accountLink\":{\"status\":\"LINKED\"}}";
                }
            } else status = 404;
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", path.startsWith("/notes/") ? "text/markdown; charset=utf-8" : "application/json");
        ex.sendResponseHeaders(status, status == 204 || status == 302 ? -1 : bytes.length);
        if (status != 204 && status != 302) try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
        ex.close();
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null && !s.isEmpty())
            for (String kv : s.split("&")) {
                String[] p = kv.split("=", 2);
                m.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
            }
        return m;
    }

    private static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }

    private String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return UacCrypto.hex(b);
    }
}
