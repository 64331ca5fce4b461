/*
 * Loads the list of Wi-Fi hotspots a gateway can see and lets the user pick one. Showing an empty
 * list turns on the spinner and, after one second, calls startConnect. onConnected then queues a
 * wifi-list request after one second and a timeout after ten seconds. A failed or unparsable reply
 * queues the request again. A good reply replaces and sorts the shared list, cancels everything
 * pending and refreshes the adapter. Every delayed task runs on one Handler, so
 * removeCallbacksAndMessages(null) cancels all of them together.
 */
package com.elrifen.home.ui.add.gateway;

import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrifen.home.R;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.util.LogUtil;
import com.elrifen.home.util.SnackbarUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WifiHotspotListFragment extends AddGatewayFragment
        implements WifiHotspotAdapter.OnHotspotClickListener {

    /**
     * Kept across view recreation: createContentView allocates it only when it is null, and
     * onWifiList changes it in place so the adapter, which holds the same reference, sees the new
     * contents.
     */
    private List<WifiHotspotBean> hotspots;

    private WifiHotspotAdapter adapter;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Created in createContentView; the refresh, request, update and timeout tasks are all posted
     * to it.
     */
    private Handler handler;

    /**
     * Runs one second after scheduleRefresh, which is called both on a swipe and when an empty
     * list is first shown.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            startConnect();
        }
    };

    private void scheduleRefresh() {
        handler.postDelayed(refreshTask, 1000L);
    }

    /**
     * Serialises a GatewayCommand named wifi-list with Gson and sends it through gatewayManager.
     * It is posted after connecting and again after each failed or unparsable reply.
     */
    private Runnable requestListTask = new Runnable() {
        @Override
        public void run() {
            GatewayCommand command = new GatewayCommand("wifi-list");
            gatewayManager.send(new Gson().toJson(command));
        }
    };

    /**
     * Posted from onWifiList so the adapter refresh and the spinner change run through the handler
     * after the list has been replaced.
     */
    private Runnable updateListTask = new Runnable() {
        @Override
        public void run() {
            adapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(false);
        }
    };

    /**
     * Fires ten seconds after onConnected unless a parsed reply removed it first. It also clears
     * any queued retry, so the retry loop ends here.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacksAndMessages(null);
            refreshLayout.setRefreshing(false);
            SnackbarUtil.show(layout, AlfredError.REQUEST_TIMEOUT.toDescription(), Snackbar.LENGTH_SHORT);
        }
    };

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container) {
        View ssidList = inflater.inflate(R.layout.fragment_binding_gateway_ssid_list,
                container, false);

        refreshLayout = (SwipeRefreshLayout) ssidList.findViewById(R.id.view_hotspots_refresh);
        refreshLayout.setColorSchemeColors(LogUtil.getColor(R.color.afColorPrimary),
                LogUtil.getColor(R.color.afColorAccent));
        refreshLayout.setSize(SwipeRefreshLayout.LARGE);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                scheduleRefresh();
            }
        });

        final RecyclerView ssidListView = (RecyclerView) ssidList.findViewById(R.id
                .list_gateway_hotspots);
        ssidListView.setItemAnimator(new DefaultItemAnimator());
        ssidListView.setLayoutManager(new LinearLayoutManager(getActivity()));

        if (hotspots == null) {
            hotspots = new ArrayList<>();
        }
        adapter = new WifiHotspotAdapter(getActivity(), hotspots, this);
        ssidListView.setAdapter(adapter);

        handler = new Handler();

        // Only an empty list starts an automatic load; a list kept from an earlier view is shown
        // as it is.
        if (hotspots.size() == 0) {
            refreshLayout.setRefreshing(true);
            scheduleRefresh();
        }
        return ssidList;
    }

    @Override
    public final void onHotspotClick(int position) {
        // Taps are ignored while the spinner shows, so no hotspot is chosen from a list still
        // loading.
        if (refreshLayout.isRefreshing()) {
            return;
        }
        WifiHotspotBean bean = hotspots.get(position);
        gatewayUi.setWifi(bean.ssid, null);
        gatewayUi.nextStep();
    }

    @Override
    protected final void onWifiList(int status, JsonObject message) {
        HotspotListResponse response;
        // A non-zero status counts as a failure and is retried after one second. The pending
        // timeout is left in place and bounds these retries.
        if (status != 0) {
            handler.postDelayed(requestListTask, 1000L);
            return;
        }
        try {
            response = new Gson().fromJson(message, HotspotListResponse.class);
        } catch (JsonSyntaxException e) {
            handler.postDelayed(requestListTask, 1000L);
            return;
        }
        LogUtil.format("We got %d hotspots", response.devices.size());
        hotspots.clear();
        hotspots.addAll(response.devices);
        // Uses WifiHotspotBean.compareTo: strongest signal first, then SSID in descending order.
        Collections.sort(hotspots);
        // Cancels the timeout and any queued retry before posting the UI update.
        handler.removeCallbacksAndMessages(null);
        handler.post(updateListTask);
    }

    @Override
    protected final void onConnected() {
        handler.postDelayed(requestListTask, 1000L);
        handler.postDelayed(timeoutTask, 10000L);
    }

    @Override
    protected final void onDisconnectAborted() {
        refreshLayout.setRefreshing(false);
        handler.removeCallbacksAndMessages(null);
        gatewayUi.quit(Boolean.TRUE);
    }
}
