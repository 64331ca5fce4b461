/*
 * Drives the connection from the phone to a device's access point for the add-device screens.
 * connectSocket and connectHybrid reset shared connection state and start connectRunnable on
 * AsyncRunner, but both go straight to finishApConnect when the same SSID is still connected.
 * Channel requests go through onApStatus or dispatchRequest, and disconnect and status calls route
 * to the socket or SSH controller. getTransceiverFragment is how work reaches the current
 * add-device fragment.
 */
package com.elrifen.home.ui.add;

import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.elrifen.home.R;
import com.elrifen.jni.async.AsyncRunner;
import com.elrifen.home.util.WifiUtils;
import com.elrifen.jni.binding.AddDeviceFragmentBase;
import com.elrifen.jni.state.AgreementSettings;
import com.elrifen.jni.util.AppUtils;

@SuppressWarnings("SameParameterValue")
public abstract class APConnectionActivity extends RequestResultActivity {
    /**
     * Returns the fragment in lyt_binding_main only when it is a BaseAPTransceiverFragment; any
     * exception during the lookup, including from prepareTransaction, counts as no fragment, and
     * each miss is logged.
     */
    @Nullable public static BaseAPTransceiverFragment getTransceiverFragment(final APConnectionActivity activity) {
        AddDeviceFragmentBase fragment = null;
        try {
            final FragmentManager fm = activity.fragmentManager;
            activity.prepareTransaction();
            final Fragment f = fm.findFragmentById(R.id.lyt_binding_main);
            if (f instanceof AddDeviceFragmentBase) {
                fragment = (AddDeviceFragmentBase) f;
            }
        } catch (final Exception ex) {
            // Treated like a missing fragment below
        }
        // A null fragment logs here and again below, since null also fails the second instanceof
        // test.
        if (null == fragment) {
            activity.printLong("Current fragment is NOT instanceof BaseAddDeviceFragment!!!");
        }
        if (fragment instanceof BaseAPTransceiverFragment) {
            return (BaseAPTransceiverFragment) fragment;
        } else {
            activity.printLong("Current fragment is NOT instanceof BaseAPTransceiverFragment!!!");
            return null;
        }
    }

    @Override public final void connectSocket(@NonNull final String apSsid) {
        showMessageFormat("Connecting to AP \"%s\" with socket port {TCP: %d, UDP: %d} ...", apSsid, 28601, 58601);
        printFormattedChunked("### Trying to connect AP {\"%s\", %d, %d} ...", apSsid, 28601, 58601);
        // A live socket is reused only for the same SSID; a different SSID always resets state,
        // even with a socket open.
        if (TextUtils.equals(apSsid, this.apSsid) && socketController.isConnected()) {
            printLongChunked("### AP socket connection is alive");
            finishApConnect();
        } else {
            // Reset the connection state for the new AP and start connecting
            this.apSsid = apSsid;
            // Falls back to the fixed host address when AgreementSettings.apHost is null or empty.
            apHost = TextUtils.isEmpty(AgreementSettings.apHost) ? "192.168.200.1" : AgreementSettings.apHost;
            apConnected = false;
            // Socket mode clears all SSH fields and marks the service port as found, which is the
            // value isSocketMode reports.
            sshPort = 0;
            sshUser = null;
            sshPassword = null;
            servicePortFound = true;
            tcpPort = 28601;
            udpPort = 58601;
            // Counters and the start time restart for each fresh attempt.
            retryCount = 0;
            failCount = 0;
            connectStartTime = SystemClock.elapsedRealtime();
            AsyncRunner.execute(connectRunnable);
        }
    }

    @Override public final void connectChannel(
        @NonNull final IAPTransceiverUI.Channel channel, @NonNull final String apSsid, @NonNull final String key
    ) {
        // Passes 30000L to onApStatus; the retrying variant below passes 15000L and a fresh random
        // request id to dispatchRequest instead.
        onApStatus(channel, apSsid, key, 30000L);
    }

    @Override public final void connectChannelWithRetry(
        @NonNull final IAPTransceiverUI.Channel channel, @NonNull final String apSsid, @NonNull final String key
    ) {
        dispatchRequest(AppUtils.randomInt(Integer.MAX_VALUE, 1), channel, apSsid, key, 15000L);
    }

    @Override public final void connectHybrid(@NonNull final String apSsid, @NonNull final String key) {
        showMessageFormat("Connecting to AP \"%s\" with hybrid ...", apSsid);
        // Logs the SSH user and a masked password rather than the key itself.
        printFormattedChunked("### Trying to connect AP {\"%s\", \"%s\", \"%s\", %s} ...", apSsid, "root", "******", false);
        // Hybrid is reused only when both the socket and SSH controllers report connected for the
        // same SSID.
        if (TextUtils.equals(apSsid, this.apSsid) && socketController.isConnected() && sshController.isConnected()) {
            printLongChunked("### AP hybrid connection is alive");
            finishApConnect();
        } else {
            // Reset the connection state for the new AP and start connecting over SSH
            this.apSsid = apSsid;
            apHost = TextUtils.isEmpty(AgreementSettings.apHost) ? "192.168.200.1" : AgreementSettings.apHost;
            apConnected = false;
            // Hybrid mode logs in over SSH on port 22 as root with the key as password, uses TCP
            // port 8601 with no UDP port, and leaves servicePortFound false so isSocketMode
            // reports false.
            sshPort = 22;
            sshUser = "root";
            sshPassword = key;
            servicePortFound = false;
            tcpPort = 8601;
            udpPort = 0;
            retryCount = 0;
            failCount = 0;
            connectStartTime = SystemClock.elapsedRealtime();
            AsyncRunner.execute(connectRunnable);
        }
    }

    @Override public final void disconnectChannel(@NonNull final IAPTransceiverUI.Channel channel) {
        switch (channel) {
            case socket: disconnectSocket(); break;
            case ssh: disconnectSsh(); break;
            default: printLong("Unknown AP connection channel!!!"); break;
        }
    }

    @Override public final boolean isChannelConnected(@NonNull final IAPTransceiverUI.Channel channel) {
        switch (channel) {
            case socket: return socketController.isConnected();
            case ssh: return sshController.isConnected();
            default: return false;
        }
    }

    @Override public final void connectWifi(@NonNull final String ssid) {
        // Neither branch joins a network: API 29 and up release the Android Q network request, and
        // older versions forget the given SSID through WifiUtils.
        if (Build.VERSION.SDK_INT >= 29) {
            releaseAndroidQNetwork();
        } else {
            WifiUtils.forgetNetwork(ssid);
        }
    }

    @Override public final boolean isSocketMode() {
        return servicePortFound;
    }
}
