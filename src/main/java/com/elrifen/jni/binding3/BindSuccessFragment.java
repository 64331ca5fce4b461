/*
 * Runs the last screen of lock binding. createView finds the host's current lock, fills the alias
 * field with the lock's stored name, and hands the finish button to a LockNameClickListener that
 * is given this fragment. getAlias reads the field back. finish closes the waiting dialog before
 * advancing the host.
 */
package com.elrifen.jni.binding3;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elrifen.home.R;
import com.elrifen.home.model.KdsLock;
import com.google.android.material.textfield.TextInputEditText;

public class BindSuccessFragment extends BaseFragment {

    public KdsLock lock;

    public TextInputEditText aliasInput;
    public Button finishButton;

    /**
     * The loading dialog is closed first, then the host moves on to its last step.
     */
    public static void finish(BindSuccessFragment f) {
        f.waitingDialog.dismissDialog();
        f.ui.advance();
    }

    public final String getAlias() {
        String alias = aliasInput.getEditableText().toString();
        // TextUtils.isEmpty is true for null and for "", so a cleared field gives the device ID,
        // never an empty alias.
        return TextUtils.isEmpty(alias) ? lock.getDeviceID() : alias;
    }

    @Override
    public final View createView(LayoutInflater inflater,
                                   ViewGroup container) {
        // The lock is the host's current one that earlier pairing steps filled in.
        lock = deviceManager.getLock(ui.getLockId());
        View root = inflater.inflate(
                R.layout.fragment_binding_lock_success, container, false);
        aliasInput = root.findViewById(R.id.input_binding_dev_alias);
        aliasInput.setText(lock.getExt().getName());
        finishButton = root.findViewById(R.id.btn_binding_dev_finish);
        finishButton.setOnClickListener(new LockNameClickListener(this));
        return root;
    }
}
