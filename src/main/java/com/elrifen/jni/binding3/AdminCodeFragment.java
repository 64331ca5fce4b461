/*
 * Builds the admin-code screen for the lock the host has selected. It looks up the lock by the
 * host's lock id, inflates the layout, and attaches the focus listener, text watcher and click
 * listener, all of which read this fragment's public fields.
 */
package com.elrifen.jni.binding3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elrifen.home.R;
import com.elrifen.home.model.KdsLock;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class AdminCodeFragment
        extends BaseFragment {

    /**
     * Resolved in createView; BindRequestCallback later stores the bind result on this lock's ext.
     */
    public KdsLock lock;
    public TextInputEditText adminCodeInput;
    public Button checkButton;

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        String did = ui.getLockId();
        lock = deviceManager.getLock(did);


        View root = inflater.inflate(R.layout.fragment_binding_lock_check_admin, container, false);

        TextInputLayout adminCodeBox = root.findViewById(R.id.lyt_input_lock_admin_code);
        adminCodeInput = root.findViewById(R.id.input_lock_admin_code);
        adminCodeInput.setOnFocusChangeListener(new AdminCodeFocusListener(this));
        adminCodeInput.addTextChangedListener(new AdminCodeTextWatcher(this));

        checkButton = root.findViewById(R.id.btn_lock_admin_code_check);
        checkButton.setOnClickListener(new AdminCodeCheckClickListener(this));
        // Starts disabled because the field starts empty; the watcher and focus listener enable it
        // once there is text.
        checkButton.setEnabled(false);

        return root;
    }
}
