/*
 * Shows the outcome of assigning subdevices to the gateway. onCreateSafe reads the success and
 * failure device lists from the fragment arguments. createView then lists both through
 * SubdeviceAssignAdapter and wires the finish button to close the binding flow. createView relies
 * on onCreateSafe having already filled both lists.
 */
package com.elrifen.jni.binding2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrifen.home.R;
import com.elrifen.jni.gatewaysettings.SubdeviceAssignAdapter;

import java.util.ArrayList;

public class AssignResultFragment extends BaseGatewayBindingFragment {

    /**
     * Devices assigned successfully; after onCreateSafe this is never null.
     */
    public ArrayList successList;
    public ArrayList failList;

    @Override
    public final void onCreateSafe() {
        Bundle args = getArguments();
        // A fragment created without any arguments bundle cannot show a result, so it fails at
        // once.
        if (args == null) {
            throw new IllegalArgumentException("Missing input argument SUBDEVICE_LIST!");
        }
        successList = args.getParcelableArrayList("SUCCESS_LIST");
        // A missing key yields null here, so it is replaced by an empty list; the adapter then
        // always receives two non-null lists.
        if (successList == null) {
            successList = new ArrayList<>();
        }
        failList = args.getParcelableArrayList("FAIL_LIST");
        if (failList == null) {
            failList = new ArrayList<>();
        }
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.fragment_binding_gateway_assign_result, parent, false);
        RecyclerView subdeviceView = root.findViewById(R.id.view_subdevice_assign_result);
        subdeviceView.setItemAnimator(new DefaultItemAnimator());
        subdeviceView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Both lists go to one adapter, which renders successes and failures together in a single
        // RecyclerView.
        SubdeviceAssignAdapter adapter = new SubdeviceAssignAdapter(getActivity(), successList, failList);
        subdeviceView.setAdapter(adapter);
        root.<Button>findViewById(R.id.btn_subdevice_assign_result_finish).setOnClickListener(new AssignResultFinishListener(this));
        return root;
    }

}
