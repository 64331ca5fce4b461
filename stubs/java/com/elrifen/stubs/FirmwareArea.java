// Stands for the part of the app's cloud that serves firmware images and update queries; state in memory,
// answers computed from it (see CloudStandIn). /v1/fws/query answers with the latest release of the
// model the lock names; the image and its release notes are served by GET under /fw/<model>/.
package com.elrifen.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public final class FirmwareArea implements CloudStandIn.Area {
    private final CloudStandIn cloud;

    /** The latest firmware of one lock model. */
    public static final class Release {
        public final String version, file, notes;
        public final byte[] image;
        /** The MD5 the server states; the image's own unless a test says otherwise. */
        public String md5;
        public int priority;
        /** How often the image was downloaded. */
        public volatile int downloads;

        public Release(String version, String file, byte[] image, String notes) {
            this.version = version;
            this.file = file;
            this.image = image;
            this.notes = notes;
            this.md5 = md5(image);
        }
    }

    /** Releases by model (the query's "mode"). */
    public final Map<String, Release> releases = new HashMap<>();

    FirmwareArea(CloudStandIn cloud) { this.cloud = cloud; }

    /** Serves images and release notes on the cloud's server. */
    void serve(HttpServer http) {
        http.createContext("/fw/", this::exchange);
    }

    @Override
    public JsonElement post(String path, JsonObject d, CloudStandIn.Session s) throws CloudStandIn.Fail {
        switch (path) {
            case "/v1/fws/query": {
                String mode = d.get("mode").getAsString();
                Release r = releases.get(mode);
                JsonObject o = new JsonObject();
                o.addProperty("lastVersion", r == null ? "" : r.version);
                if (r != null) {
                    String base = cloud.url() + "/fw/" + mode + "/";
                    o.addProperty("fwURL", base + r.file);
                    o.addProperty("md5", r.md5);
                    o.addProperty("memoURL", base + "notes.md");
                    o.addProperty("priority", r.priority);
                }
                return o;
            }
            default: return null;
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().split("/"); // "", "fw", model, file
        byte[] out = null;
        synchronized (cloud) {
            Release r = parts.length == 4 ? releases.get(parts[2]) : null;
            if (r != null && parts[3].equals("notes.md")) out = r.notes.getBytes(StandardCharsets.UTF_8);
            else if (r != null && parts[3].equals(r.file)) {
                out = r.image;
                r.downloads++;
            }
        }
        ex.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) { if (out != null) os.write(out); }
    }

    static String md5(byte[] b) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) s.append(String.format("%02x", x));
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
