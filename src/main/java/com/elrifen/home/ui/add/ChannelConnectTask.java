/*
 * Runnable that tells the current add-device fragment a channel is ready: each run looks up the
 * fragment through APConnectionActivity.getTransceiverFragment and does nothing when none is
 * found.
 */
package com.elrifen.home.ui.add;

public final class ChannelConnectTask implements Runnable {
    public final APConnectionActivity presenter;
    public final IAPTransceiverUI.Channel channel;

    public ChannelConnectTask(final APConnectionActivity presenter, final IAPTransceiverUI.Channel channel) {
        this.presenter = presenter;
        this.channel = channel;
    }

    @Override public final void run() {
        final BaseAPTransceiverFragment fragment = APConnectionActivity.getTransceiverFragment(presenter);
        if (null != fragment) {
            fragment.onChannelReady(channel);
        }
    }
}
