/*
 * Base for add-device fragments that take part in the access point connection. onAttach requires
 * the host activity to implement IAPTransceiverUI and keeps it, and every IAPTransceiverUI method
 * is a final pass-through to that host. The empty on-hooks, such as onChannelReady which
 * ChannelConnectTask calls, are for subclasses to override.
 */
package com.elrifen.home.ui.add;

import android.content.Context;

import androidx.annotation.NonNull;

import com.elrifen.home.model.AlfredError;
import com.elrifen.jni.binding.AddDeviceFragmentBase;

public abstract class BaseAPTransceiverFragment extends AddDeviceFragmentBase implements IAPTransceiverUI {
    /**
     * Set in onAttach; the forwarding methods need it, so they only work once the fragment is
     * attached.
     */
    public IAPTransceiverUI transceiver;

    public void onConnectStart() { }

    public void onApReady(@NonNull final String apSsid, @NonNull final String key) { }

    @Override public final void connectSocket(@NonNull final String apSsid) {
        transceiver.connectSocket(apSsid);
    }

    @Override public final void connectChannel(
        @NonNull final Channel channel, @NonNull final String apSsid, @NonNull final String key
    ) {
        transceiver.connectChannel(channel, apSsid, key);
    }

    @Override
    public final void connectChannelWithRetry(
        @NonNull final Channel channel, @NonNull final String apSsid, @NonNull final String key
    ) {
        transceiver.connectChannelWithRetry(channel, apSsid, key);
    }

    public void onChannelReady(final Channel channel) { }

    public void onConnectFailed(@NonNull final String apSsid, @NonNull final AlfredError error) { }

    @Override public final void connectHybrid(@NonNull final String apSsid, @NonNull final String key) {
        transceiver.connectHybrid(apSsid, key);
    }

    public void onConnectSuccess() { }

    @Override public final void disconnectChannel(@NonNull final Channel channel) {
        transceiver.disconnectChannel(channel);
    }

    public void onConnectCancel() { }

    @Override public final boolean isChannelConnected(@NonNull final Channel channel) {
        return transceiver.isChannelConnected(channel);
    }

    @Override public final void connectWifi(@NonNull final String ssid) {
        transceiver.connectWifi(ssid);
    }

    @Override public final boolean isSocketMode() {
        return transceiver.isSocketMode();
    }

    @Override public void onAttach(@NonNull final Context context) {
        // Fails fast with ClassCastException when the host is not an IAPTransceiverUI.
        if (!(context instanceof IAPTransceiverUI)) {
            throw new ClassCastException(context.toString() + " must implement IAPTransceiverUI");
        }
        transceiver = (IAPTransceiverUI) context;

        // transceiver is set before super.onAttach, so it is already available to anything the
        // superclass runs during attach.
        super.onAttach(context);
    }
}
