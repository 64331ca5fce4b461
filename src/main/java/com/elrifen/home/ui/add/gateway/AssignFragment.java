/*
 * Lets the user pick one sub-device to attach to the gateway being added, then reports the outcome
 * to the host. createContentView loads the assignable devices, marks the first one as chosen and
 * shows them in a SubdeviceChoiceItemAdapter, and onItemChosen keeps a single choice. Confirm
 * sends the chosen device to addSlave, or first shows a PowerSaveDialog when the device is in
 * power-save mode. The add callbacks close the loading dialog and pass a one-item success or
 * failure list to gatewayUi.showAssignResult.
 */
package com.elrifen.home.ui.add.gateway;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elrifen.home.R;
import com.elrifen.home.business.repository.LockRepository;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.model.DeviceBean;
import com.elrifen.home.model.Gateway;
import com.elrifen.home.ui.gateway.SubdeviceChoiceItemAdapter;
import com.elrifen.home.widget.PowerSaveDialog;

import java.util.ArrayList;
import java.util.List;

public class AssignFragment extends AddGatewayFragment implements Gateway.ISlaveManageCallback, SubdeviceChoiceItemAdapter.OnItemChosenListener, PowerSaveDialog.Callback {
    private List<DeviceBean> devices;
    private SubdeviceChoiceItemAdapter deviceAdapter;
    private PowerSaveDialog powerSaveDialog;

    public AssignFragment() {
    }

    /**
     * If the repository has no gateway for the current device ID, nothing happens: no dialog is
     * shown and no callback arrives, so the screen stays as it is.
     */
    private void addSlave(DeviceBean device) {
        Gateway gateway = LockRepository.getInstance().getGateway(gatewayUi.getDeviceID());
        if (gateway == null)
            return;
        loadingDialog.show();
        gateway.addSlave(device, this);
    }

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container) {
        View popupView = inflater.inflate(R.layout.fragment_binding_gateway_assign, container, false);

        RecyclerView deviceList = (RecyclerView) popupView.findViewById(R.id.view_subdevice_assign_list);
        deviceList.setItemAnimator(new DefaultItemAnimator());
        deviceList.setLayoutManager(new LinearLayoutManager(getActivity()));

        /* 能被本次绑定到同一网关的子设备列表，以及已绑定到同一网关的子设备列表 */
        devices = LockRepository.getInstance().getDeviceList().getAssignableDevices(gatewayUi.getDeviceID());
        // Every flag is cleared before the first is set, so three devices start as chosen, not
        // chosen, not chosen. An empty list leaves nothing chosen, and confirm then does nothing.
        for (DeviceBean dev : devices)
            dev.setChosen(false);
        if (devices.size() > 0)
            devices.get(0).setChosen(true);
        // Already assigned devices go to the adapter alongside the choices and also pick the
        // warning text: warn_1 when there are none, warn_2 otherwise.
        List<DeviceBean> slaves = LockRepository.getInstance().getDeviceList().getAssignedDevices();

        ((TextView) popupView.findViewById(R.id.txt_subdevice_assign_warning))
                .setText(slaves.size() == 0 ? R.string.subdevice_assign_warn_1 : R.string.subdevice_assign_warn_2);

        deviceAdapter = new SubdeviceChoiceItemAdapter(getActivity(), this, devices, slaves);

        deviceList.setAdapter(deviceAdapter);

        ((Button) popupView.findViewById(R.id.btn_subdevice_assign_confirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the first chosen device in list order; onItemChosen leaves at most one
                // flagged.
                DeviceBean chosenDevice = null;
                for (DeviceBean dev : devices) {
                    if (dev.isChosen()) {
                        chosenDevice = dev;
                        break;
                    }
                }
                if (chosenDevice != null) {
                    // For power-save devices addSlave is not called here; the dialog is given the
                    // device and shown instead.
                    if (chosenDevice.isPowerSave()) {
                        powerSaveDialog.device = chosenDevice;
                        powerSaveDialog.show();
                    } else
                        addSlave(chosenDevice);
                }
            }
        });

        ((Button) popupView.findViewById(R.id.btn_subdevice_assign_skip)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gatewayUi.nextStep();
            }
        });

        // Built before the view is returned, so the dialog exists before any confirm click can use
        // it.
        powerSaveDialog = new PowerSaveDialog(getActivity(), this);

        return popupView;
    }

    @Override
    public final void onDeviceChosen(DeviceBean dev) {
        // Adds the given device directly, with no power-save check.
        addSlave(dev);
    }

    @Override
    public final void onItemChosen(int chosenPosition) {
        // Marks only the item at chosenPosition. With three items and position 1, the flags become
        // false, true, false; a position outside the list clears them all.
        for (int itemPos = 0; itemPos < devices.size(); itemPos++) {
            devices.get(itemPos).setChosen(itemPos == chosenPosition);
        }
        deviceAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAddSuccess(DeviceBean device) {
        loadingDialog.dismiss();
        // A single add yields one-item lists: here the device goes in the success list with an
        // empty failure list, and onAddFailed does the reverse. The AlfredError itself is not
        // passed on.
        List<DeviceBean> successList = new ArrayList<>();
        successList.add(device);
        List<DeviceBean> failedList = new ArrayList<>();
        gatewayUi.showAssignResult(successList, failedList);
    }

    @Override
    public void onAddFailed(DeviceBean device, AlfredError error) {
        loadingDialog.dismiss();
        List<DeviceBean> successList = new ArrayList<>();
        List<DeviceBean> failedList = new ArrayList<>();
        failedList.add(device);
        gatewayUi.showAssignResult(successList, failedList);
    }

    @Override
    public void onDelSuccess(DeviceBean device) {
    }

    @Override
    public void onDelFailed(DeviceBean device, AlfredError error) {
    }
}
