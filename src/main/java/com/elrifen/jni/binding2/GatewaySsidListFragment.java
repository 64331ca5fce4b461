/*
 * Shows the gateway's Wi-Fi hotspots in a swipe-to-refresh list and runs the refresh cycle.
 * startRefresh sets the refreshing flag and clears the list. It then either disconnects a
 * connected WB1 socket or schedules connectRunnable after one second. The flag is shared with
 * RefreshListener and gates the channel and Wi-Fi list callbacks. Each end of a refresh posts
 * refreshRunnable to the main thread, which shows the host's hotspot list and stops the spinner.
 */
package com.elrifen.jni.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elrifen.home.R;
import com.elrifen.home.model.APConfigWifiResponseBean;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.model.AlfredGateway;
import com.elrifen.home.ui.add.IAPTransceiverUI;
import com.elrifen.jni.async.ChunkedLogger;
import com.elrifen.jni.binding.HotspotListAdapter;
import com.elrifen.jni.util.AppUtils;

public class GatewaySsidListFragment extends BaseGatewayBindingFragment implements HotspotListAdapter.HotspotListener {

    public SwipeRefreshLayout refreshLayout;
    public HotspotListAdapter hotspotAdapter;
    /**
     * Set by startRefresh and cleared only by onConnectStart and onWifiListError.
     */
    public boolean refreshing;

    @Override
    public final void onConnectStart() {
        refreshing = false;
        ChunkedLogger.runOnMain(refreshRunnable);
    }

    @Override
    public final void onConnectCancel() {
        postConnectCheck();
    }

    @Override
    public final void onChannelReady(IAPTransceiverUI.Channel channel) {
        // Only a ready socket channel during a refresh schedules a reconnect, one second later.
        if (channel == IAPTransceiverUI.Channel.socket && refreshing) {
            logChunks("Refreshing, try to reconnect to gateway socket ...");
            ChunkedLogger.runDelayedOnMain(1000L, connectRunnable);
        }
    }

    @Override
    public final void onWifiListError(APConfigWifiResponseBean.Code code, AlfredError error) {
        // Results that arrive outside a refresh are logged and dropped, leaving the list
        // untouched.
        if (!refreshing) {
            logChunkList("Current page is not refreshing, skip!");
            return;
        }

        if (code != APConfigWifiResponseBean.Code.SUCCESS) {
            // A timeout shows the error's description, and other failures show the code's text.
            // SUCCESS shows nothing but still ends the refresh below.
            if (error == AlfredError.REQUEST_TIMEOUT)
                showAlertDialog(error.toDescription());
            else
                showAlertDialog(code.print());
        }

        refreshing = false;
        ChunkedLogger.runOnMain(refreshRunnable);
    }

    @Override
    public final View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
        View view = inflater.inflate(R.layout.fragment_binding_gateway_ssid_list, parent, false);

        refreshLayout = view.findViewById(R.id.view_hotspots_refresh);
        refreshLayout.setColorSchemeColors(AppUtils.getColor(R.color.afColorPrimary), AppUtils.getColor(R.color.afColorAccent));
        refreshLayout.setSize(SwipeRefreshLayout.LARGE);
        refreshLayout.setOnRefreshListener(new RefreshListener(this));

        RecyclerView hotspotList = view.findViewById(R.id.list_gateway_hotspots);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        hotspotList.setItemAnimator(itemAnimator);
        hotspotList.setLayoutManager(new LinearLayoutManager(getActivity()));
        hotspotAdapter = new HotspotListAdapter(getActivity(), ui.getHotspotList(), this);
        hotspotList.setAdapter(hotspotAdapter);

        // An empty host list starts a refresh as soon as the view is built.
        if (ui.getHotspotList().size() == 0) {
            startRefresh();
        }

        return view;
    }

    public final void startRefresh() {
        refreshing = true;
        HotspotListAdapter adapter = hotspotAdapter;
        adapter.hotspots = null;
        adapter.notifyDataSetChanged();

        // A connected WB1 socket is disconnected and the method returns without scheduling a
        // connect.
        if (AlfredGateway.valueFrom(ui.getDeviceMac()) == AlfredGateway.WB1) {
            IAPTransceiverUI.Channel channel = IAPTransceiverUI.Channel.socket;
            if (isChannelConnected(channel)) {
                logChunks("Sockect is connected, try to disconnect before refresh ...");
                disconnectChannel(channel);
                return;
            }
        }

        ChunkedLogger.runDelayedOnMain(1000L, connectRunnable);
    }

    public final Runnable refreshRunnable = new Runnable() {
        @Override
        public final void run() {
            // The adapter is pointed at the host's list itself, not a copy, after startRefresh set
            // it to null.
            hotspotAdapter.hotspots = ui.getHotspotList();
            hotspotAdapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(false);
        }
    };
}
