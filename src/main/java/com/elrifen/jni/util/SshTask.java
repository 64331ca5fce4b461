package com.elrifen.jni.util;

import android.text.TextUtils;

import com.elrifen.home.base.BaseTaskObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.security.Security;
import java.util.concurrent.LinkedBlockingQueue;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.common.DisconnectReason;
import net.schmizz.sshj.connection.channel.direct.Session;
import net.schmizz.sshj.transport.DisconnectListener;
import net.schmizz.sshj.transport.verification.PromiscuousVerifier;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Sends and receive async request from a single ssh connected device.
 */
public final class SshTask extends BaseTaskObject {

    public final SshListener callback;
    /**
     * Requests queue to be sent.
     */
    public final LinkedBlockingQueue<SshRequest> requests = new LinkedBlockingQueue<>();
    public SessionThread thread;
    public final DisconnectListener disconnectListener = new DisconnectListener() {
        @Override
        public void notifyDisconnect(DisconnectReason reason, String message) {
            if (thread != null && thread.isAlive()) {
                thread.interrupt();
            } else {
                onDisconnected();
            }
        }
    };

    public SshTask(SshListener calllback) {
        this.callback = calllback;
    }

    public static String execCommand(SshTask task, SSHClient client, String command) {
        String response = null;
        Session session = null;
        try {
            session = client.startSession();
            final Session.Command cmd = session.exec(command);

            final BufferedReader reader = new BufferedReader(new InputStreamReader(cmd.getInputStream()));
            final StringBuilder aux = new StringBuilder();
            while (true) {
                final String line = reader.readLine();
                if (line == null) break;
                aux.append(line).append("\n");
                Thread.sleep(250);
            }
            response = aux.toString();
        } catch (Exception ex) {
            // failure is reported as a null response
        } finally {
            try {
                if (session != null) session.close();
            } catch (Exception ex) {
            }
        }
        return response;
    }

    public boolean isSessionAlive() {
        return thread != null && thread.isAlive() && thread.isConnected();
    }

    public void onDisconnected() {
        requests.clear();
        if (callback != null) callback.onDisconnected();
    }

    public static final class SshRequest {
        public final String tag;
        public final String command;
        public final String remotePath;
        public final String localPath;

        public SshRequest(String remotePath, String localPath, int isUpload) {
            this.tag = "ssh-upload-netmgr";
            this.command = null;
            this.remotePath = remotePath;
            this.localPath = localPath;
        }

        public SshRequest(String tag, String command) {
            this.tag = tag;
            this.command = command;
            this.remotePath = null;
            this.localPath = null;
        }
    }

    /**
     * Receives connection and request events.
     */
    public interface SshListener {
        void onConnected();

        void onConnectError(String message);

        void onDisconnected();

        void onRequestFail(String tag);

        void onRequestSuccess(String tag, String response);
    }

    public final class SessionThread extends Thread {
        public SSHClient client = null;
        public final String host;
        public final int port;
        public final String user;
        public final String password;

        public SessionThread(String host, int port, String user, String password) {
            this.host = host;
            this.port = port;
            this.user = user;
            this.password = password;
        }

        public void closeClient() {
            try {
                if (client != null) client.close();
            } catch (Exception ex) {

            }
        }

        public boolean isConnected() {
            return client != null && client.isConnected();
        }

        @Override
        public void run() {
            try {
                try {
                    Security.removeProvider("BC");
                    Security.insertProviderAt(new BouncyCastleProvider(), 0);

                    client = new SSHClient();
                    client.addHostKeyVerifier(new PromiscuousVerifier());
                    client.getTransport().setDisconnectListener(disconnectListener);
                    client.connect(host, port);
                    client.authPassword(user, password);

                    if (callback != null) callback.onConnected();

                    // one queued request is handled per second while connected
                    while (isConnected()) {
                        synchronized (requests) {
                            SshRequest request = requests.poll();
                            if (request != null) {
                                String aux = TextUtils.isEmpty(request.command) ? null : execCommand(SshTask.this, client, request.command);
                                if (!TextUtils.isEmpty(request.remotePath) && !TextUtils.isEmpty(request.localPath)) {
                                    boolean uploaded;
                                    try {
                                        final File file = new File(request.localPath);
                                        uploaded = true;
                                        if (file.exists()) {
                                            client.newSCPFileTransfer().upload(request.localPath, request.remotePath);
                                        } else {
                                            SshTask.this.error("\"%s\" does not exists!", file.getPath());
                                            uploaded = false;
                                        }
                                    } catch (Exception ex) {
                                        uploaded = false;
                                    }
                                    if (uploaded) aux = "OK";
                                }

                                if (aux == null) {
                                    if (callback != null) callback.onRequestFail(request.tag);
                                } else {
                                    if (callback != null)
                                        callback.onRequestSuccess(request.tag, aux);
                                }
                            }
                        }
                        Thread.sleep(1000);
                    }
                    return;
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                    if (!isConnected()) return;
                } catch (Exception ex) {
                    if (!isConnected()) {
                        if (callback != null) callback.onConnectError(ex.getMessage());
                        return;
                    }
                }
                onDisconnected();
            } finally {
                closeClient();
            }
        }
    }
}
