package com.elrifen.home.ui.add;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.text.TextUtils;

import com.elrifen.home.model.AlfredError;
import com.elrifen.home.util.WifiUtils;
import com.elrifen.jni.binding.BaseHostActivity;
import com.elrifen.jni.binding.BinarySocketTask;
import com.elrifen.jni.binding.ConnectCancelRunnable;
import com.elrifen.jni.binding.ConnectSuccessRunnable;
import com.elrifen.jni.binding.OnErrorRunnable;
import com.elrifen.jni.binding.ResultListener;
import com.elrifen.jni.binding.SocketEventListener;
import com.elrifen.jni.binding.SocketManager;
import com.elrifen.jni.binding.SocketSendChannel;
import com.elrifen.jni.binding.SshCallback;
import com.elrifen.jni.binding.SshSession;
import com.elrifen.jni.binding.TextSocketTask;
import com.elrifen.jni.binding.UdpSessionManager;
import com.elrifen.jni.util.SshTask;

/**
 * Joins the gateway's Wi-Fi AP and opens the channels to it, one step at a time: 1 Wi-Fi on, 2 AP
 * joined, 3 SSH (hybrid only), 4 TCP socket, 5 done. Results reach the shown transceiver fragment
 * through the hook runnables.
 */
public abstract class ApConnectFlow extends BaseHostActivity
        implements IAPTransceiverUI, SocketEventListener, ResultListener, SshCallback {
    public final SocketManager socketController = new SocketManager();
    public final SshSession sshController = SshSession.getInstance();
    public final UdpSessionManager shellController = UdpSessionManager.getInstance();

    // AP being connected and the address of the gateway on it
    public String apSsid;
    public String apHost;
    public boolean apConnected;
    // SSH session; sshHost is set only while a session was opened
    public String sshHost;
    public int sshPort;
    public String sshUser;
    public String sshPassword;
    // socketPort is the port of the open TCP socket, 0 when none
    public int socketPort;
    public int tcpPort;
    public int udpPort;
    // true in socket mode (security channel), false in hybrid mode (plain channel)
    public boolean servicePortFound;
    public int retryCount;
    public int failCount;
    public long connectStartTime;
    public final int sshConnectStep = 3;
    public final int socketConnectStep = 4;
    public int sshRetryCount;
    // Android Q+ network request for the AP and the AP network once available
    public ConnectivityManager.NetworkCallback apNetworkCallback;
    public Network apNetwork;

    public final Runnable connectRunnable = new Runnable() {
        @Override
        public final void run() {
            step = 0;
            startTime = connectStartTime;
            sshRetryCount = 0;
            start();
        }
    };

    @Override
    public final void onStepProcessing(int step, Object... params) {
        switch (step) {
            case 1: {
                WifiManager wifiManager = WifiUtils.getWifiManager();
                if (wifiManager != null && wifiManager.isWifiEnabled()) {
                    runNextStep();
                } else if (wifiManager != null && retryCount++ < 3) {
                    showMessage("Turning Wi-Fi on ...");
                    try {
                        wifiManager.setWifiEnabled(true);
                    } catch (Exception e) {
                    }
                    retryStepDelayed(1000);
                } else {
                    onStepError();
                }
                break;
            }
            case 2:
                if (Build.VERSION.SDK_INT >= 29) {
                    joinApAndroidQ();
                } else if (TextUtils.equals(WifiUtils.getCurrentSsid(), apSsid)) {
                    runNextStep();
                } else if (retryCount++ < 10) {
                    if (retryCount == 1) {
                        showMessageFormat("Joining AP \"%s\" ...", apSsid);
                        WifiManager wifiManager = WifiUtils.getWifiManager();
                        int id = wifiManager.addNetwork(WifiUtils.createWifiConfiguration(apSsid, null, WifiUtils.WifiCipherType.WIFICIPHER_NOPASS));
                        wifiManager.enableNetwork(id, true);
                    }
                    retryStepDelayed(2000);
                } else {
                    onStepError();
                }
                break;
            case 3:
                if (sshPort == 0 || sshController.isConnected()) {
                    runNextStep();
                } else if (sshRetryCount > 3) {
                    onStepError();
                } else {
                    sshHost = apHost;
                    sshController.listener = this;
                    SshTask client = sshController.sshClient;
                    client.thread = client.new SessionThread(sshHost, sshPort, sshUser, sshPassword);
                    client.thread.start();
                }
                break;
            case 4: {
                // A socket that cannot be opened leaves the UDP channel for requests.
                if (tcpPort == 0 || socketController.isConnected() || retryCount > 3) {
                    runNextStep();
                    break;
                }
                socketController.listener = this;
                SocketSendChannel channel;
                if (servicePortFound) {
                    BinarySocketTask task = new BinarySocketTask(socketController.new SecureSocketListener());
                    socketController.binarySocket = task;
                    channel = task;
                } else {
                    TextSocketTask task = new TextSocketTask(socketController.new PlainSocketListener());
                    socketController.textSocket = task;
                    channel = task;
                }
                channel.host = apHost;
                channel.port = tcpPort;
                socketPort = tcpPort;
                channel.new ConnectThread().start();
                break;
            }
            case 5:
                shellController.listener = this;
                onStepSuccess();
                break;
            default:
                break;
        }
    }

    /**
     * Asks the system for the AP network; the step goes on once it is available.
     */
    public final void joinApAndroidQ() {
        if (apNetwork != null) {
            runNextStep();
            return;
        }
        if (apNetworkCallback != null) {
            // requested already; onAvailable goes on
            return;
        }
        showMessageFormat("Requesting AP \"%s\" ...", apSsid);
        final ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(new WifiNetworkSpecifier.Builder().setSsid(apSsid).build())
                .build();
        apNetworkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                apNetwork = network;
                cm.bindProcessToNetwork(network);
                if (ApConnectFlow.this.step == 2) {
                    runOnUiThread(ApConnectFlow.this::runNextStep);
                }
            }

            @Override
            public void onUnavailable() {
                apNetworkCallback = null;
                runOnUiThread(ApConnectFlow.this::onStepError);
            }

            @Override
            public void onLost(Network network) {
                apNetwork = null;
                cm.bindProcessToNetwork(null);
                if (apConnected) {
                    apConnected = false;
                    runOnUiThread(new ConnectSuccessRunnable((APConnectionActivity) ApConnectFlow.this));
                }
            }
        };
        cm.requestNetwork(request, apNetworkCallback, 30000);
    }

    @Override
    public final void onStepSuccess() {
        finishApConnect();
    }

    @Override
    public final void onStepError() {
        failCount++;
        showMessageFormat("Connecting to AP \"%s\" failed in step %d", apSsid, step);
        runOnUiThread(new OnErrorRunnable((APConnectionActivity) this, AlfredError.REQUEST_FAILED));
    }

    public final void finishApConnect() {
        apConnected = true;
        showMessageFormat("AP \"%s\" connected", apSsid);
        runOnUiThread(new ConnectCancelRunnable((APConnectionActivity) this));
    }

    public final void runNextStep() {
        retryCount = 0;
        moveToStep();
    }

    public final void retryStepDelayed(long delayMs) {
        postDelayed(delayMs, stepRunner);
    }

    public final void onSocketDisconnected() {
        socketPort = 0;
        runOnUiThread(new ChannelConnectTask((APConnectionActivity) this, IAPTransceiverUI.Channel.socket));
    }

    public final void onSshDisconnected() {
        sshHost = null;
        runOnUiThread(new ChannelConnectTask((APConnectionActivity) this, IAPTransceiverUI.Channel.ssh));
    }

    public final void disconnectSocket() {
        if (socketController.textSocket != null) {
            ((SocketSendChannel) socketController.textSocket).disconnect();
        }
        if (socketController.binarySocket != null) {
            ((SocketSendChannel) socketController.binarySocket).disconnect();
        }
        socketPort = 0;
    }

    public final void disconnectSsh() {
        SshTask.SessionThread thread = sshController.sshClient.thread;
        if (thread != null) {
            thread.interrupt();
            thread.closeClient();
        }
        sshHost = null;
    }

    public final void releaseAndroidQNetwork() {
        if (apNetworkCallback != null) {
            ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            cm.bindProcessToNetwork(null);
            cm.unregisterNetworkCallback(apNetworkCallback);
            apNetworkCallback = null;
            apNetwork = null;
        }
        apConnected = false;
    }

    public final void logError(String message) {
        printLong(message);
    }

    public abstract void onApStatus(IAPTransceiverUI.Channel channel, String command, String data, long timeoutMs);

    public abstract void onApMessage(String message, String attachment);

    public abstract void clearApState();

    public abstract void onApSendError(int taskId, String command, AlfredError error);

    public abstract void onApSendSuccess(int taskId, String command, String response);
}
