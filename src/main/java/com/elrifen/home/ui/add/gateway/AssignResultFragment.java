/*
 * Shows the outcome of assigning sub-devices to the new gateway and lets the user finish. initView
 * reads the success and failure lists from the fragment arguments. createContentView hands those
 * lists to a SubdeviceAssignResultAdapter and wires a finish button that moves the host to its
 * next step.
 */
package com.elrifen.home.ui.add.gateway;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elrifen.home.R;
import com.elrifen.home.model.DeviceBean;
import com.elrifen.home.ui.gateway.SubdeviceAssignResultAdapter;

import java.util.ArrayList;
import java.util.List;

public class AssignResultFragment extends AddGatewayFragment {
    private List<DeviceBean> successList;
    private List<DeviceBean> failList;

    public AssignResultFragment() {
    }

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container) {
        View popupView = inflater.inflate(R.layout.fragment_binding_gateway_assign_result, container, false);

        RecyclerView deviceList = (RecyclerView) popupView.findViewById(R.id.view_subdevice_assign_result);
        deviceList.setItemAnimator(new DefaultItemAnimator());
        deviceList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets whatever lists initView has stored; before initView runs, both are
        // still null.
        deviceList.setAdapter(new SubdeviceAssignResultAdapter(getActivity(), successList, failList));

        ((Button) popupView.findViewById(R.id.btn_subdevice_assign_result_finish)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gatewayUi.nextStep();
            }
        });

        return popupView;
    }

    @Override
    public final void initView() {
        Bundle args = getArguments();
        // Arguments are required, but either list key may be missing. An absent SUCCESS_LIST or
        // FAIL_LIST becomes an empty list, so this path never stores null.
        if (args == null)
            throw new IllegalArgumentException("Missing input argument SUBDEVICE_LIST!");

        successList = args.getParcelableArrayList("SUCCESS_LIST");
        if (successList == null)
            successList = new ArrayList<>();

        failList = args.getParcelableArrayList("FAIL_LIST");
        if (failList == null)
            failList = new ArrayList<>();
    }
}
