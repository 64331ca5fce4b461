/*
 * Shows which sub-devices were assigned and which failed, then lets the user finish. initView
 * reads both lists from the fragment arguments, and createContentView then hands them to
 * SubdeviceAssignResultAdapter. The finish button reports back to the host activity captured in
 * onAttachContext.
 */
package com.elrifen.home.ui.gateway;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elrifen.home.R;
import com.elrifen.home.base.BaseFragment;
import com.elrifen.home.model.DeviceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 子设备关联结果界面
 *
 * @see ISubdeviceAssign
 */

public class SubdeviceAssignResultFragment extends BaseFragment {

    private ISubdeviceAssign mListener;

    private List<DeviceBean> successList;
    private List<DeviceBean> failList;

    public SubdeviceAssignResultFragment() {
    }

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container) {

        // successList and failList must already be set by initView, because the adapter reads
        // their sizes as soon as the list lays out.
        View view = inflater.inflate(R.layout.fragment_binding_gateway_assign_result, container, false);
        // 子设备列表
        RecyclerView listView = view.findViewById(R.id.view_subdevice_assign_result);
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // 根据关联成功和失败的子设备列表初始化适配器
        listView.setAdapter(new SubdeviceAssignResultAdapter(getActivity(), successList, failList));
        // 按钮部分
        Button btnFinish = view.findViewById(R.id.btn_subdevice_assign_result_finish);
        btnFinish.setOnClickListener((v) -> mListener.done());
        return view;
    }

    @Override
    public final void initView() {
        Bundle args = getArguments();
        // A missing bundle is rejected outright, but missing individual lists are not.
        if (args == null) {
            throw new IllegalArgumentException("Missing input argument SUBDEVICE_LIST!");
        }
        // An absent list becomes an empty one, so the adapter's section-size arithmetic can still
        // call size() and simply drops that section, header included.
        successList = args.getParcelableArrayList("SUCCESS_LIST");
        if (successList == null) {
            successList = new ArrayList<>();
        }
        failList = args.getParcelableArrayList("FAIL_LIST");
        if (failList == null) {
            failList = new ArrayList<>();
        }
    }

    @Override
    public final void onAttachContext(Context context) {
        // The host must implement ISubdeviceAssign; onAttachContext rejects any other context with
        // a ClassCastException.
        if (context instanceof ISubdeviceAssign) {
            mListener = (ISubdeviceAssign) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement ISubdeviceAssign");
        }
    }
}
