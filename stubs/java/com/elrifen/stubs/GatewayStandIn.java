// Stands for a gateway in pairing mode: its Wi-Fi AP "Elrifen-GW-<device ID>" as the phone's
// Wi-Fi (Robolectric's connectivity shadow) sees it, and on 127.0.0.1 (apServerURL of the cloud
// stand-in names it) what its AP serves: model WB2 the framed Blowfish channel on TCP 28601, model
// WB1 the plain Base64 channel on TCP 8601 (one Wi-Fi list per AP session) and its SSH shell on
// 22, taking the iwinfo / ubus / rtlwifi commands. Given a home network it can join and a bind
// token, it leaves AP mode and binds itself through the cloud stand-in. Its channel key and root
// password are shared with the app through the app's settings "gateway-crypto-key" and
// "gateway-ssh-key". Not served: the UDP fallback on 58601, because the app binds that same port
// on the phone, so on one host the gateway cannot hold it.
package com.elrifen.stubs;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiNetworkSpecifier;

import com.elrifen.jni.util.SharedPrefs;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static org.robolectric.Shadows.shadowOf;

public final class GatewayStandIn {
    public static final int SECURE_PORT = 28601, PLAIN_PORT = 8601, SSH_PORT = 22;
    /** The wifi-config code of a network the gateway could not join (wrong password). */
    public static final int JOIN_FAILED = 2;

    /** A Wi-Fi network around the gateway; password "" for an open one; signal 0-100. */
    public static final class Wlan {
        public final String ssid, password, bssid;
        public final int signal;
        public Wlan(String ssid, String password, int signal, String bssid) {
            this.ssid = ssid; this.password = password; this.signal = signal; this.bssid = bssid;
        }
    }

    public final String deviceId, model, cryptoKey, sshKey;
    public final List<Wlan> around = new ArrayList<>();
    /** True while the gateway is in AP mode; false once it joined a home network. */
    public volatile boolean apUp = true;
    /** The home network it joined, or null. */
    public volatile String joined;
    private final CloudStandIn cloud;
    private final ServerSocket server;
    private final SshServer ssh;
    private final List<Socket> clients = new ArrayList<>();
    private final Network apNetwork = ShadowNetwork.newInstance(4242);
    private volatile String token;

    public GatewayStandIn(CloudStandIn cloud, String deviceId, String model) throws IOException {
        this.cloud = cloud;
        this.deviceId = deviceId;
        this.model = model;
        cryptoKey = secret();
        sshKey = secret();
        boolean wb1 = model.equals("WB1");
        server = new ServerSocket(wb1 ? PLAIN_PORT : SECURE_PORT, 4, InetAddress.getByName("127.0.0.1"));
        server.setReuseAddress(true);
        Thread t = new Thread(this::accept, "gateway-" + deviceId);
        t.setDaemon(true);
        t.start();
        if (wb1) {
            ssh = SshServer.setUpDefaultServer();
            ssh.setHost("127.0.0.1");
            ssh.setPort(SSH_PORT);
            ssh.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
            ssh.setPasswordAuthenticator((user, password, session) -> apUp && user.equals("root") && password.equals(sshKey));
            ssh.setCommandFactory((channel, command) -> new Shell(command));
            ssh.start();
        } else {
            ssh = null;
        }
        cloud.gateway.apServerURL = "127.0.0.1:" + server.getLocalPort();
    }

    public String apSsid() { return "Elrifen-GW-" + deviceId; }

    /** The text of the QR label on the gateway. */
    public String qrText() { return "did=" + deviceId + "\nV=alfred\nM=" + model; }

    /** Hands the gateway's keys to the app: into the app's settings, where it reads them. */
    public void shareKeys() {
        SharedPrefs.put("gateway-crypto-key", cryptoKey);
        SharedPrefs.put("gateway-ssh-key", sshKey);
    }

    /** The phone's Wi-Fi: offers the AP to a network request that names its SSID while it is up,
     *  and withdraws it once it is down. */
    public void airwaves() {
        NetworkCapabilities.Builder caps = new NetworkCapabilities.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        if (apUp) caps.setNetworkSpecifier(new WifiNetworkSpecifier.Builder().setSsid(apSsid()).build());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setNetworkCapabilities(apNetwork, caps.build());
    }

    public void stop() throws IOException {
        server.close();
        dropClients();
        if (ssh != null) ssh.stop(true);
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket c = server.accept();
                if (!apUp) {
                    c.close();
                    continue;
                }
                synchronized (clients) { clients.add(c); }
                Thread t = new Thread(() -> serve(c), "gateway-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    /** One connection: framed Blowfish requests (WB2) or Base64 ones (WB1), one reply each. */
    private void serve(Socket c) {
        try (Socket s = c) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            byte[] buf = new byte[16384];
            while (true) {
                String request;
                if (ssh == null) {
                    byte[] head = new byte[16];
                    new DataInputStream(in).readFully(head);
                    byte[] payload = new byte[((head[14] & 0xFF) << 8) | (head[15] & 0xFF)];
                    new DataInputStream(in).readFully(payload);
                    request = new String(crypt(Cipher.DECRYPT_MODE, payload), StandardCharsets.UTF_8);
                } else {
                    int n = in.read(buf);
                    if (n < 0) return;
                    request = new String(Base64.getDecoder().decode(new String(buf, 0, n, StandardCharsets.US_ASCII)), StandardCharsets.UTF_8);
                }
                JsonObject req = JsonParser.parseString(request).getAsJsonObject();
                JsonObject reply = answer(req);
                if (reply == null) continue;
                String text = reply.toString();
                if (ssh == null) {
                    byte[] payload = crypt(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8));
                    byte[] frame = new byte[16 + payload.length];
                    frame[0] = frame[1] = (byte) 0xAC;
                    frame[2] = frame[3] = (byte) 0xAE;
                    frame[5] = frame[6] = 1;
                    frame[14] = (byte) (payload.length >> 8);
                    frame[15] = (byte) payload.length;
                    System.arraycopy(payload, 0, frame, 16, payload.length);
                    out.write(frame);
                } else {
                    // the app takes a message as ended at a '=': pad the text until its Base64 has one
                    while (text.getBytes(StandardCharsets.UTF_8).length % 3 == 0) text += " ";
                    out.write(Base64.getEncoder().encode(text.getBytes(StandardCharsets.UTF_8)));
                }
                out.flush();
                if (joined != null) {
                    leaveAp();
                    return;
                }
                if (req.get("command").getAsString().equals("wifi-list") && ssh != null) {
                    // WB1: the list service answers once per AP session; the shell does the rest
                    server.close();
                    return;
                }
            }
        } catch (Exception closed) {
            // the phone hung up
        } finally {
            synchronized (clients) { clients.remove(c); }
        }
    }

    private JsonObject answer(JsonObject req) {
        String command = req.has("command") ? req.get("command").getAsString() : "";
        JsonObject reply = new JsonObject();
        reply.addProperty("command", command);
        switch (command) {
            case "wifi-list": {
                JsonArray list = new JsonArray();
                for (Wlan w : around) {
                    JsonObject o = new JsonObject();
                    o.addProperty("ssid", w.ssid);
                    o.addProperty("open", w.password.isEmpty());
                    o.addProperty("signal", w.signal);
                    list.add(o);
                }
                JsonObject result = new JsonObject();
                result.add("list", list);
                reply.addProperty("code", 0);
                reply.addProperty("result", result.toString());
                return reply;
            }
            case "wifi-config": {
                int index = req.get("index").getAsInt();
                Wlan w = index >= 0 && index < around.size() ? around.get(index) : null;
                boolean ok = w != null && w.ssid.equals(req.get("ssid").getAsString())
                        && w.password.equals(req.has("password") ? req.get("password").getAsString() : "");
                reply.addProperty("code", ok ? 0 : JOIN_FAILED);
                if (ok) join(w.ssid, req.get("token").getAsString());
                return reply;
            }
            default:
                return null;
        }
    }

    /** Joins the home network and reports to the cloud with the bind token. */
    private void join(String ssid, String bindToken) {
        joined = ssid;
        cloud.gateway.online(bindToken, deviceId, model);
    }

    private void leaveAp() {
        apUp = false;
        dropClients();
    }

    private void dropClients() {
        synchronized (clients) {
            for (Socket c : clients) try { c.close(); } catch (IOException ignored) { }
            clients.clear();
        }
    }

    private byte[] crypt(int mode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(cryptoKey.getBytes(StandardCharsets.US_ASCII), "Blowfish"));
        return cipher.doFinal(data);
    }

    private static String secret() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
        SecureRandom r = new SecureRandom();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 16; i++) b.append(chars.charAt(r.nextInt(chars.length())));
        return b.toString();
    }

    private static final String Q = "\"((?:[^\"\\\\]|\\\\.)*)\"";

    private static String unquote(String s) { return s.replaceAll("\\\\(.)", "$1"); }

    /** One command of the SSH shell (WB1): its output and exit status. */
    private final class Shell implements Command {
        private final String line;
        private OutputStream out;
        private ExitCallback exit;

        Shell(String line) { this.line = line; }

        @Override public void setInputStream(InputStream in) { }
        @Override public void setOutputStream(OutputStream out) { this.out = out; }
        @Override public void setErrorStream(OutputStream err) { }
        @Override public void setExitCallback(ExitCallback exit) { this.exit = exit; }
        @Override public void destroy(ChannelSession channel) { }

        @Override
        public void start(ChannelSession channel, Environment env) throws IOException {
            StringBuilder o = new StringBuilder();
            int status = 0;
            Matcher m;
            if ((m = Pattern.compile("^iwinfo wlan0 scan \\| grep -A3 -B1 -w " + Q + "$").matcher(line)).find()) {
                String ssid = unquote(m.group(1));
                for (Wlan w : around)
                    if (w.ssid.equals(ssid))
                        o.append("Cell 01 - Address: ").append(w.bssid).append("\n          ESSID: \"").append(w.ssid)
                                .append("\"\n          Mode: Master  Channel: 6\n          Signal: ").append(w.signal / 2 - 90)
                                .append(" dBm  Link Quality: 50/70\n          Encryption: ")
                                .append(w.password.isEmpty() ? "none" : "WPA2 PSK (CCMP)").append("\n");
            } else if ((m = Pattern.compile("^ubus send ajcloud '\\{\"event\":\"ajc_gateway_netconfig\",\"token\":\"([^\"]*)\"\\}'$").matcher(line)).find()) {
                token = m.group(1);
            } else if ((m = Pattern.compile("uci set wireless.wlan0.bssid=" + Q + " && rtlwifi wconnect " + Q + " " + Q + " " + Q + "$").matcher(line)).find()) {
                status = 1;
                for (Wlan w : around)
                    if (w.bssid.equals(unquote(m.group(1))) && w.ssid.equals(unquote(m.group(2)))
                            && w.password.equals(unquote(m.group(3))) && token != null) {
                        join(w.ssid, token);
                        status = 0;
                    }
                if (status != 0) o.append("wconnect: association failed\n");
            } else {
                o.append("sh: not found\n");
                status = 127;
            }
            out.write(o.toString().getBytes(StandardCharsets.UTF_8));
            out.flush();
            exit.onExit(status);
            if (joined != null) apUp = false;
        }
    }
}
