/*
 * Lets the user pick one assignable subdevice to attach to the gateway being bound. createView
 * loads the candidates for the gateway id, preselects the first one, and shows a warning that
 * depends on whether any devices are already assigned. Confirm, skip and the power-save dialog are
 * handled through separate listener objects that hold this fragment. When a device is confirmed,
 * addSlave runs behind a waiting dialog, and either callback moves on to the result screen with
 * one single-element list.
 */
package com.elrifen.jni.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrifen.home.R;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.model.DeviceBean;
import com.elrifen.home.model.Gateway;
import com.elrifen.jni.data.DeviceManagerFacade;
import com.elrifen.jni.dialog.PowerSaveWarningDialog;
import com.elrifen.jni.gatewaysettings.SubdeviceChoiceAdapter;

import java.util.ArrayList;
import java.util.List;

public class GatewaySubdeviceAssignFragment extends BaseGatewayBindingFragment
        implements SubdeviceChoiceAdapter.OnItemChosenListener, Gateway.ISlaveManageCallback, PowerSaveWarningDialog.PowerSaveListener {


    public SubdeviceChoiceAdapter adapter;
    public List<DeviceBean> subdevices;
    public PowerSaveWarningDialog assignHelper;

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.fragment_binding_gateway_assign, parent, false);
        RecyclerView subdeviceView = root.findViewById(R.id.view_subdevice_assign_list);
        subdeviceView.setItemAnimator(new DefaultItemAnimator());
        subdeviceView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Initialize choices
        subdevices = DeviceManagerFacade.getInstance().getDeviceList().getAssignableDevices(ui.getGatewayId());
        for(DeviceBean device : subdevices){
            device.setChosen(false);
        }
        if (subdevices.size() > 0) {
            subdevices.get(0).setChosen(true);
        }
        List<DeviceBean> assignedSubdevices = DeviceManagerFacade.getInstance().getDeviceList().getAssignedDevices();
        TextView warn = root.findViewById(R.id.txt_subdevice_assign_warning);
        // The first warning text is used when no device is assigned yet, the second when at least
        // one is.
        warn.setText(assignedSubdevices.size() == 0 ? R.string.subdevice_assign_warn_1 : R.string.subdevice_assign_warn_2);
        adapter = new SubdeviceChoiceAdapter(getActivity(), this, subdevices, assignedSubdevices);
        subdeviceView.setAdapter(adapter);
        root.<Button>findViewById(R.id.btn_subdevice_assign_confirm).setOnClickListener(new SlaveDeviceClickListener(this));
        Button skip = root.findViewById(R.id.btn_subdevice_assign_skip);
        skip.setOnClickListener(new ContinueClickListener(this));
        // This fragment is the dialog's PowerSaveListener, so a confirmation comes back through
        // onConfirm.
        assignHelper = new PowerSaveWarningDialog(getActivity(), this);
        return root;
    }

    @Override
    public final void onItemChosen(int position) {
        // Single selection: choosing position 2 of 4 leaves only index 2 chosen.
        for(int i = 0; i < subdevices.size(); i++){
            subdevices.get(i).setChosen(i == position);
        }
        // A full refresh is needed because both the newly chosen row and the previously chosen row
        // change.
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onConfirm(DeviceBean device) {
        Gateway gateway = DeviceManagerFacade.getInstance().getGateway(ui.getGatewayId());
        // If no gateway matches the id, nothing happens and no waiting dialog is shown.
        if(gateway != null) {
            waitingDialog.showDialog();
            gateway.addSlave(device, this);
        }
    }

    @Override
    public final void onAddSuccess(DeviceBean device) {
        waitingDialog.dismissDialog();
        // The result screen always receives two lists: here a success list with one device and an
        // empty failure list.
        ArrayList<DeviceBean> successList = new ArrayList<>();
        successList.add(device);
        ArrayList<DeviceBean> failList = new ArrayList<>();
        ui.showAssignResult(successList, failList);
    }

    @Override
    public final void onAddFailed(DeviceBean device, AlfredError error) {
        waitingDialog.dismissDialog();
        ArrayList<DeviceBean> successList = new ArrayList<>();
        ArrayList<DeviceBean> failList = new ArrayList<>();
        failList.add(device);
        ui.showAssignResult(successList, failList);
    }

    /**
     * This screen only adds devices, so delete results need no handling.
     */
    @Override
    public final void onDelSuccess(DeviceBean device) {
        // nothing to do here
    }

    @Override
    public final void onDelFailed(DeviceBean device, AlfredError error) {
        // nothing to do here
    }


}
