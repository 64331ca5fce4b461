/*
 * Lets the user pick one sub-device for the gateway and confirm it to the host. initView loads the
 * assignable list for the gateway ID in the arguments and preselects the first entry.
 * createContentView then builds the list from those devices plus the already-assigned ones, so it
 * needs initView to have run first. Row taps come back through onItemChosen, which keeps at most
 * one chosen flag set. The confirm button hands that device to the host activity captured in
 * onAttachContext.
 */
package com.elrifen.home.ui.gateway;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elrifen.home.R;
import com.elrifen.home.base.BaseFragment;
import com.elrifen.home.business.device.DeviceManager;
import com.elrifen.home.model.DeviceBean;

import java.util.List;

/**
 * 子设备关联界面
 *
 * @see ISubdeviceAssign
 */
public class SubdeviceAssignFragment extends BaseFragment implements SubdeviceChoiceItemAdapter.OnItemChosenListener {

    private ISubdeviceAssign mListener;
    private List<DeviceBean> mDeviceList;

    private SubdeviceChoiceItemAdapter mAdapter;

    public SubdeviceAssignFragment() {
    }

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_subdevice_assign, container, false);
        // 子设备列表
        RecyclerView mListView = view.findViewById(R.id.view_subdevice_assign_list);
        mListView.setItemAnimator(new DefaultItemAnimator());
        mListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        List<DeviceBean> assignedDevices = DeviceManager.getInstance().getDeviceStore().getAssignedDevices();
        // 文本部分
        TextView mTxtWarn = view.findViewById(R.id.txt_subdevice_assign_warning);
        // The warning text depends only on whether any device is already assigned: an empty
        // assigned list picks warn_1, otherwise warn_2.
        mTxtWarn.setText(assignedDevices.size() == 0 ? R.string.subdevice_assign_warn_1 : R.string.subdevice_assign_warn_2);
        // 根据待关联子设备列表和已经关联的设备列表信息初始化适配器
        mAdapter = new SubdeviceChoiceItemAdapter(
                getActivity(), this,
                mDeviceList, assignedDevices);
        mListView.setAdapter(mAdapter);
        // 按钮部分
        Button btnAssign = view.findViewById(R.id.btn_subdevice_assign_confirm);
        // onItemChosen leaves at most one device chosen, so the loop stops at the first match and
        // reports a single device to the host.
        btnAssign.setOnClickListener((v) -> {
            // 触发关联事件
            for (DeviceBean device : mDeviceList) {
                if (device.isChosen()) {
                    mListener.assignDevice(device);
                    break;
                }
            }
        });
        // With nothing assignable the button is disabled, because the loop above would find no
        // chosen device.
        btnAssign.setEnabled(mDeviceList.size() > 0);
        return view;
    }

    @Override
    public final void initView() {
        Bundle args = getArguments();
        if (args == null) {
            throw new IllegalArgumentException("Missing input argument INPUT_GATEWAY_ID!");
        }
        String gwID = args.getString("GatewayID");
        if (TextUtils.isEmpty(gwID)) {
            throw new IllegalArgumentException("Missing input argument INPUT_GATEWAY_ID!");
        }
        // 获取子设备列表
        mDeviceList = DeviceManager.getInstance().getDeviceStore().getAssignableDevices(gwID);
        // Chosen flags live on the DeviceBean objects themselves, so old flags are cleared before
        // the first device is preselected; an empty list leaves nothing chosen.
        for (DeviceBean device : mDeviceList) {
            device.setChosen(false);
        }
        if (mDeviceList.size() > 0) {
            mDeviceList.get(0).setChosen(true);
        }
    }

    @Override
    public final void onAttachContext(Context context) {
        if (context instanceof ISubdeviceAssign) {
            mListener = (ISubdeviceAssign) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement ISubdeviceAssign");
        }
    }

    @Override
    public void onItemChosen(int position) {
        // Position is the adapter row index; only the device whose index matches stays chosen, and
        // the full refresh redraws every check mark.
        for (int i = 0; i < mDeviceList.size(); i++) {
            DeviceBean device = mDeviceList.get(i);
            device.setChosen(i == position);
        }
        mAdapter.notifyDataSetChanged();
    }
}
