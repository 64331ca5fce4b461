/*
 * Fragment that shows, in one list built from two argument lists, which subdevices were assigned
 * and which failed. The host context must implement SubdeviceAssignListener, and it is captured on
 * attach. The arguments are read on create. The view then binds both lists to a
 * SubdeviceAssignAdapter and wires a finish button whose click listener receives this fragment.
 */
package com.elrifen.jni.gatewaysettings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrifen.home.R;
import com.elrifen.jni.async.SafeFragment;

import java.util.ArrayList;

public class SubdeviceAssignResultFragment extends SafeFragment {
    /**
     * Set only in onAttachContext, from the host context.
     */
    public SubdeviceAssignListener listener;
    /**
     * Not null after onCreateSafe, because an absent list is replaced with an empty one.
     */
    public ArrayList successList;
    public ArrayList failList;

    @Override
    public void onAttachContext(Context context) {
        // Attaching to a host that does not implement the interface fails at once, not later at
        // the first callback.
        if (!(context instanceof SubdeviceAssignListener)) {
            throw new ClassCastException(context.toString() + " must implement ISubdeviceAssign");
        }
        listener = (SubdeviceAssignListener) context;
    }

    @Override
    public void onCreateSafe() {
        Bundle args = getArguments();
        // Arguments are required, so a fragment created without them throws. Missing list keys are
        // tolerated and become empty lists.
        if (args != null) {
            successList = args.getParcelableArrayList("SUCCESS_LIST");
            failList = args.getParcelableArrayList("FAIL_LIST");
            if (successList == null) successList = new ArrayList<>();
            if (failList == null) failList = new ArrayList<>();
        } else {
            throw new IllegalArgumentException("Missing input argument SUBDEVICE_LIST!");
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        /*============================*
         * Inflate contentView layout *
         *============================*/
        View contentView = inflater.inflate(R.layout.fragment_binding_gateway_assign_result, container, false);

        /*===============================*
         * init RecyclerView 'subdevice' *
         *===============================*/
        RecyclerView resultView = contentView.findViewById(R.id.view_subdevice_assign_result);
        resultView.setItemAnimator(new DefaultItemAnimator());
        resultView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Both lists are expected to be non-null here, as set in onCreateSafe.
        resultView.setAdapter(new SubdeviceAssignAdapter(getActivity(), successList, failList));

        /*====================*
         * Bind click events *
         *====================*/
        Button finishButton = contentView.findViewById(R.id.btn_subdevice_assign_result_finish);
        finishButton.setOnClickListener(new AssignDoneClickListener(this));

        return contentView;
    }
}
