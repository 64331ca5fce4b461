/*
 * Collects Bluetooth devices found during a scan into one shared list, dropping devices whose
 * names fail the filter and devices already listed by serial or MAC. It then asks the cloud for
 * each device's bind status, and after the last reply it fetches base info for all MACs in one
 * request, sorts the list and shows it. A counter tracks how many bind-status replies are still
 * outstanding. While a reset empties the list it is hidden by detaching it from the adapter, and
 * showDevices attaches it again. Tapping a finished, pairable device with base info registers a
 * new lock, then reads a second password over Bluetooth before advancing.
 */
package com.elrifen.home.ui.add.lock;

import android.bluetooth.BluetoothDevice;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrifen.home.R;
import com.elrifen.home.base.ResultCallback;
import com.elrifen.home.business.smartlock.DeviceNameFilter;
import com.elrifen.home.core.bluetooth.BluetoothHelper;
import com.elrifen.home.core.net.CloudApi;
import com.elrifen.home.core.net.callback.NetCallback;
import com.elrifen.home.core.net.callback.NetError;
import com.elrifen.home.model.BindStatusBean;
import com.elrifen.home.model.BleDevice;
import com.elrifen.home.model.Device;
import com.elrifen.home.model.KdsLock;
import com.elrifen.home.util.LogUtil;
import com.elrifen.home.util.SnackbarUtil;
import com.elrifen.home.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScanningFragment extends AddLockFragment implements BleDeviceAdapter.Callback {
    private BleDeviceAdapter adapter;

    /**
     * Set while the list is cleared and hidden, and reset by showDevices; pull-to-refresh does
     * nothing while it is set.
     */
    private boolean paused;

    /**
     * Written by scan callbacks and network callbacks; the synchronized wrapper makes single calls
     * atomic, but iteration and check-then-add still need the explicit lock used in onDeviceFound.
     */
    final List<BleDevice> mList = Collections.synchronizedList(new ArrayList<>());

    private SwipeRefreshLayout refreshLayout;

    /**
     * Bind-status replies still pending: set to the list size in checkBindStatus and decremented
     * per handled reply; the base-info fetch starts when it reaches zero.
     */
    int count;

    LoadingDialog progressDialog;

    /**
     * Drops the Bluetooth link and empties and hides the list before resetScan, so results from
     * the new scan never mix with the old ones.
     */
    private void disconnectAndReset() {
        bluetoothHelper.disconnect();

        clearDevices();
        resetScan();
    }

    /**
     * 清空当前蓝牙列表
     */
    private void clearDevices() {
        // 暂停展示列表
        paused = true;
        // 清掉缓存的数据
        mList.clear();
        adapter.mList = null; // 清掉Adapter的引用
        adapter.notifyDataSetChanged();
    }

    /**
     * 展示蓝牙列表
     */
    final void showDevices() {
        paused = false;

        // The adapter gets the same list instance, not a copy, so devices added later appear on
        // the next notify.
        adapter.mList = mList;
        adapter.notifyDataSetChanged();
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.fragment_binding_lock_scan, container, false);

        // When devices are still held, the earlier adapter that already displays them is kept
        // rather than replaced.
        if (mList.size() == 0) {
            adapter = new BleDeviceAdapter(getActivity(), this);
        }

        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.view_binding_scan_refresh);
        refreshLayout.setColorSchemeColors(LogUtil.getColor(R.color.afColorPrimary), LogUtil.getColor(R.color.afColorAccent));
        refreshLayout.setSize(SwipeRefreshLayout.LARGE);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh resets only while the list is shown and the base class allows it;
                // either way the spinner is stopped at once.
                if (!paused && canReset()) {
                    disconnectAndReset();
                }

                refreshLayout.setRefreshing(false);
            }
        });
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.view_binding_ble_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        progressDialog = new LoadingDialog(getActivity());

        return v;
    }

    @Override
    public final void onDeviceFound(BluetoothDevice device, byte[] scanRecord) {
        // Holding the list's lock makes the duplicate scan and the add one atomic step against
        // concurrent callbacks.
        synchronized (mList) {
            if (!DeviceNameFilter.isLegal(device.getName())) {
                return;
            }

            BleDevice bleDevice = new BleDevice(device, scanRecord);
            for (BleDevice d : mList) {
                String sn = null;
                if(d.getScanResult() != null) {
                    sn = d.getScanResult().getDeviceID();
                }

                // If either device lacks a scan-record ID, MACs are compared ignoring case;
                // otherwise IDs decide. Example: stored ID "A1" and new ID "A1" with another MAC
                // is dropped; stored without ID at "aa:bb" and new at "AA:BB" is dropped.
                if(TextUtils.isEmpty(sn) || bleDevice.getScanResult() == null) {
                    if (d.getMac().equalsIgnoreCase(device.getAddress())) {
                        return; // 相同MAC地址的设备不需反复添加
                    }
                } else if (sn.equals(bleDevice.getScanResult().getDeviceID())) {
                    // 若SN相同，则认为是同一设备
                    return;
                }
            }

            mList.add(bleDevice);
        }
    }

    @Override
    public final void checkBindStatus() {
        // we will check bind status of all devices
        count = mList.size();

        // Nothing to query, so the empty list is shown straight away.
        if(count == 0) {
            showDevices();
            return;
        }

        for (BleDevice d : mList) {
            String deviceID = null;
            if(d.getScanResult() != null) {
                deviceID = d.getScanResult().getDeviceID();
            }
            String mac = d.getMac();

            LogUtil.format("We will check bind status of {deviceID: %s, MAC: %s} ...", deviceID, mac);

            // One request per device; because every handled reply lowers count, base info is
            // fetched once, after the last of the replies, in whatever order they arrive.
            CloudApi.lockService.queryBindStatus(deviceID, mac, new NetCallback() {
                @Override
                public void onFail(Object object) {
                    NetError response = (NetError) object;
                    // The failing device is found through the callback's tag, read as a MAC; only
                    // when it is non-empty are matching devices marked finished with the error and
                    // count lowered.
                    String mac = (String) getTag();

                    if(!TextUtils.isEmpty(mac)){
                        LogUtil.format("We check bind status of {deviceID: %s, MAC: %s} failed!(%s)", "", mac, response.msg);

                        for (BleDevice bleDevice : mList) {
                            if (bleDevice.getMac().equalsIgnoreCase(mac)) {
                                bleDevice.setRequestFin(true);
                                bleDevice.setMsg(response.msg);
                            }
                        }

                        count--;

                        // Last outstanding reply: all MACs in the list are sent in a single
                        // base-info request.
                        if (count == 0) {
                            // fetch base info of the device
                            List<String> macList = new ArrayList<>();
                            for (BleDevice device : mList) {
                                macList.add(device.getMac());
                            }

                            new StringBuilder("We will fetch the baseinfo of ").append(macList.toString()).append(" ...");

                            CloudApi.deviceService.fetchDevices(macList, new NetCallback() {
                                @Override
                                public void onFail(Object object) {
                                    NetError response = (NetError) object;

                                    new StringBuilder("We fetch the baseinfo failed!(").append(response.msg).append(")");

                                    // Only devices without a result get the fetch error, so a
                                    // device already marked, for example as not pairable, keeps
                                    // its own message.
                                    for (BleDevice device : mList) {
                                        if (!device.isRequestFin()) {
                                            device.setRequestFin(true);
                                            device.setMsg(response.msg);
                                        }
                                    }

                                    showDevices();
                                }

                                @Override
                                public void onSucc(Object object) {
                                    List<Device> deviceList = (List<Device>) object;

                                    // Each scanned device takes the first returned Device with the
                                    // same MAC ignoring case; a device left without one is marked
                                    // finished with the unknown-device text.
                                    for (BleDevice device : mList) {
                                        for (Device d : deviceList) {
                                            if (device.getMac().equalsIgnoreCase(d.getMac())) {
                                                new StringBuilder("We got the baseinfo of \"").append(device.getMac()).append("\"");

                                                device.setRequestFin(true);
                                                device.setDevice(d);

                                                break;
                                            }
                                        }

                                        if (device.getDevice() == null) {
                                            new StringBuilder("We missing baseinfo of \"").append(device.getMac()).append("\"!!");

                                            device.setRequestFin(true);
                                            device.setMsg(LogUtil.getString(R.string.binding_lock_scanning_unknown));
                                        }
                                    }

                                    // Sorted by BleDevice's natural order before being shown.
                                    Collections.sort(mList);

                                    showDevices();
                                }
                            });
                        }
                    }
                }

                @Override
                public void onSucc(Object object) {
                    BindStatusBean bindStatus = (BindStatusBean) object;

                    LogUtil.format("{deviceID: %s, MAC: %s} is %spairable",
                            bindStatus.getDeviceID(),
                            bindStatus.getMac(),
                            bindStatus.isPairable() ? "" : "not ");

                    for (BleDevice device : mList) {
                        if (device.getMac().equalsIgnoreCase(bindStatus.getMac())) {
                            // The server status is stored on each device with that MAC; a device
                            // that is not pairable is finished at once with the already-bound
                            // text, so the base-info step cannot overwrite its message.
                            device.setStatus(bindStatus.getStatus());

                            if (!bindStatus.isPairable()) {
                                device.setRequestFin(true);
                                device.setMsg(LogUtil.getString(R.string.binding_lock_scanning_binded_tips));
                            }
                        }
                    }

                    // Same counter as the failure path; both paths lead to the same base-info
                    // request.
                    count--;

                    if (count == 0) {
                        // fetch base info of the device
                        List<String> macList = new ArrayList<>();
                        for (BleDevice device : mList) {
                            macList.add(device.getMac());
                        }

                        new StringBuilder("We will fetch the baseinfo of ").append(macList.toString()).append(" ...");

                        CloudApi.deviceService.fetchDevices(macList, new NetCallback() {
                            @Override
                            public void onFail(Object object) {
                                NetError response = (NetError) object;

                                new StringBuilder("We fetch the baseinfo failed!(").append(response.msg).append(")");

                                // As in the failure path, devices that already have a result keep
                                // their message.
                                for (BleDevice device : mList) {
                                    if (!device.isRequestFin()) {
                                        device.setRequestFin(true);
                                        device.setMsg(response.msg);
                                    }
                                }

                                showDevices();
                            }

                            @Override
                            public void onSucc(Object object) {
                                List<Device> deviceList = (List<Device>) object;

                                // Same MAC matching as above; unmatched devices get the
                                // unknown-device text.
                                for (BleDevice device : mList) {
                                    for (Device d : deviceList) {
                                        if (device.getMac().equalsIgnoreCase(d.getMac())) {
                                            new StringBuilder("We got the baseinfo of \"").append(device.getMac()).append("\"");

                                            device.setRequestFin(true);
                                            device.setDevice(d);

                                            break;
                                        }
                                    }

                                    if (device.getDevice() == null) {
                                        new StringBuilder("We missing baseinfo of \"").append(device.getMac()).append("\"!!");

                                        device.setRequestFin(true);
                                        device.setMsg(LogUtil.getString(R.string.binding_lock_scanning_unknown));
                                    }
                                }

                                Collections.sort(mList);

                                showDevices();
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public final void checkAndReset() {
        // Auto-refresh runs only when allowed, the list is empty and the Bluetooth helper is idle,
        // so work in progress on the link is not cut off.
        if (canReset() && mList.size() == 0 && !BluetoothHelper.getInstance().isBusy()) {
            //自动刷新设备列表
            disconnectAndReset();
        }
    }

    @Override
    public final void onRefreshList() {
        // Scanning stops first so the list does not keep growing after it is shown.
        stopScan();
        showDevices();
    }

    @Override
    public final void onListUpdated() {
        showDevices();
    }

    @Override
    public final void onStepResult(int nextStep) {
        // A nextStep of -1 leads to a full reset and rescan; any other value reports the link to
        // the host.
        if (nextStep == -1) {
            disconnectAndReset();
        } else {
            bindingHost.onLinked();
        }
    }

    /**
     * On success the password is stored on the repository lock found by the host's device ID, and
     * that lock is flagged for initial admin codes; both outcomes dismiss the dialog and advance,
     * so a failed read does not stop binding.
     */
    final Runnable connectRunnable = new Runnable() {
        @Override
        public void run() {
            bluetoothHelper.readPassword2("12345678", new ResultCallback() {
                @Override
                public void onFail(Object object) {
                    progressDialog.dismiss();

                    bindingHost.goNext();
                }

                @Override
                public void onSucc(Object object) {
                    byte[] password2 = (byte[]) object;
                    LogUtil.format("We got password2 %s", LogUtil.toHex(password2));

                    progressDialog.dismiss();

                    KdsLock lock = lockRepository.getLock(bindingHost.getDeviceId());
                    lock.getExt().setPassword2(password2);
                    lock.setInitialAdminCodes(true);

                    bindingHost.goNext();
                }
            });
        }
    };

    @Override
    public final void onDeviceClick(final int position) {
        BleDevice device = mList.get(position);

        // A device can be chosen only when its checks are finished, it is pairable and its base
        // info arrived; otherwise its stored message is shown instead.
        if (device.isRequestFin() && device.isPairable() && device.getDevice() != null) {
            final KdsLock lock = new KdsLock(device);

            // Use device id as an index of device. It can be used to get device from repository everywhere.
            bindingHost.setDeviceId(lock.getDid());

            // Added to the repository before onLockAdded so later steps can fetch it by this
            // device ID.
            lockRepository.getLocks().add(lock);

            onLockAdded(lock.getDid(), new Runnable() {
                @Override
                public void run() {
                    progressDialog.show();

                    // The dialog is shown at once; the password read starts 1000 ms later.
                    runDelayed(connectRunnable, 1000L);
                }
            });
        } else {
            SnackbarUtil.show(getView(), device.getMsg(), 0);
        }
    }
}
