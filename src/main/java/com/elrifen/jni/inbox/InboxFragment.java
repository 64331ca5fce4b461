package com.elrifen.jni.inbox;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elrifen.home.R;
import com.elrifen.home.model.DeviceBean;
import com.elrifen.home.model.DeviceType;
import com.elrifen.home.model.EventMessage;
import com.elrifen.home.model.KdsLock;
import com.elrifen.jni.async.ChunkedLogger;
import com.elrifen.jni.async.PageLifecycle;
import com.elrifen.jni.data.DeviceManagerFacade;
import com.elrifen.jni.util.AppUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Implementation of {@link ChunkedLogger} for inbox
 *
 */
public class InboxFragment extends ChunkedLogger implements PageLifecycle {
    /**
     * Replaced data and the spinner are updated by InboxDataCallback once the request returns.
     */
    public DeviceListAdapter adapter;
    public SwipeRefreshLayout refreshLayout;

    /**
     * Loads events of door locks and wifi locks by sending request
     * @param fragment Fragment containing device list
     */
    public static void loadDevices(InboxFragment fragment) {
        // Obtain device ids if is door lock or wifi lock
        List<String> deviceIds = new ArrayList<>();
        // Only door locks and wifi locks have inbox events; other device types are left out of the
        // request.
        for (DeviceBean device : DeviceManagerFacade.getInstance().getDeviceList().getDevices()) {
            if (device.getDeviceType() == DeviceType.DOOR_LOCK
                    || device.getDeviceType() == DeviceType.WIFI_LOCK) {
                // An empty ID list is still sent, so the callback always runs and stops the
                // spinner.
                deviceIds.add(device.getDeviceID());
            }
        }
        // Call data manager to load
        DeviceManagerFacade.getInstance().addDevices(deviceIds, new InboxDataCallback(fragment));
    }

    /**
     * Method build event group map
     * @return Group maps based on existing device
     */
    public static LinkedHashMap<String, List<EventMessage>> buildEventGroups() {
        // Insertion order decides the card order: all door locks first, then wifi locks.
        LinkedHashMap<String, List<EventMessage>> groups = new LinkedHashMap<>();
        // For each door lock, obtains list of events and push to groups
        for (KdsLock lock : DeviceManagerFacade.getInstance().getDoorLocks()) {
            // Skip locks without loaded events
            if (lock.getDetailFlag() != 2) {
                // Detail flag 2 is the only state whose events are read; other locks get no card.
                continue;
            }
            List<EventMessage> messages = DeviceManagerFacade.getInstance().getEvents2(lock.getDeviceID());
            if (messages.size() == 0) {
                // Empty event lists are skipped, so DeviceListAdapter can always read the first
                // message.
                continue;
            }
            // Keyed by did while events are fetched by device ID; LockClickListener looks the lock
            // up again by did.
            groups.put(lock.getDid(), messages);
        }
        // For each wifi lock, obtains list of events and push to groups
        for (KdsLock lock : DeviceManagerFacade.getInstance().getWifiLocks()) {
            // Skip locks without loaded events
            if (lock.getDetailFlag() != 2) {
                continue;
            }
            List<EventMessage> messages = DeviceManagerFacade.getInstance().getEvents2(lock.getDeviceID());
            if (messages.size() == 0) {
                continue;
            }
            groups.put(lock.getDid(), messages);
        }
        // Return the built groups
        return groups;
    }

    /**
     * Shows the loading effect and refreshes data on first visible
     */
    public final Runnable refreshTask = new Runnable() {
        // Shows the spinner itself because this load was not started by a swipe gesture.
        @Override
        public void run() {
            // Must run after createView has set refreshLayout.
            refreshLayout.setRefreshing(true);
            InboxFragment.loadDevices(InboxFragment.this);
        }
    };

    // Overrides methods of ChunkedLogger

    /**
     * Overrides method of {@link ChunkedLogger} returning title of page
     * @return Title resource id
     */
    @Override
    public final int getTitle() {
        return R.string.inbox_title;
    }

    /**
     * Overrides method of {@link ChunkedLogger} returning text of tab
     * @return Text resource id
     */
    @Override
    public final int getText() {
        return R.string.inbox_tab_text;
    }

    /**
     * Overrides method of {@link ChunkedLogger} returning icon of tab
     * @return Icon resource id
     */
    @Override
    public final int getIcon() {
        return R.drawable.tab_inbox_img_selector;
    }

    /**
     * Overrides method of {@link ChunkedLogger} returning view of the page
     * @param inflater LayoutInflater to convert view of xml
     * @param container View group that should be attached to
     * @return View of the main layout
     */
    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        // Build the layout
        View view =  inflater.inflate(R.layout.fragment_inbox, container, false);
        // Obtain refresh layout and config it
        refreshLayout = view.findViewById(R.id.view_message_refresh);
        // Shows the spinner in the primary and accent colors.
        refreshLayout.setColorSchemeColors(AppUtils.getColor(R.color.afColorPrimary),
                AppUtils.getColor(R.color.afColorAccent));
        refreshLayout.setSize(SwipeRefreshLayout.LARGE);
        refreshLayout.setOnRefreshListener(new FragmentRefreshListener(this));
        // Prepare adapter of recycler view
        RecyclerView list = view.findViewById(R.id.view_message_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setItemAnimator(new DefaultItemAnimator());
        // Filled at once from cached events so the list shows something before the first load
        // finishes.
        this.adapter = new DeviceListAdapter(getActivity(), InboxFragment.buildEventGroups());
        list.setAdapter(adapter);
        // Return the view
        return view;
    }

    /**
     * Overrides method of {@link PageLifecycle} on first visible
     */
    @Override
    public final void onFirstVisible() {
        // Refresh the list after a short delay
        runDelayedOnMain(500L, refreshTask);
    }

    /**
     * Overrides method of {@link PageLifecycle} on resume state
     */
    @Override
    public final void onResumeSafe() {
        // Refresh the list
        adapter.notifyDataSetChanged();
    }
}
