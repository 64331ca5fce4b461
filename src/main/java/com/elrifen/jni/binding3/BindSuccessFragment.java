package com.elrifen.jni.binding3;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elrifen.home.R;
import com.elrifen.home.model.KdsLock;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Final pairing screen, where the user names the bound lock before finishing.
 */
public class BindSuccessFragment extends BaseFragment {

    public KdsLock lock;

    public TextInputEditText aliasInput;
    public Button finishButton;

    /**
     * The helper is notified first, then the host is told that binding is finished.
     */
    public static void finish(BindSuccessFragment f) {
        f.helper.notifyDone();
        f.host.onBindFinished();
    }

    public final String getAlias() {
        String alias = aliasInput.getEditableText().toString();
        // An empty alias falls back to the device ID, so the name is never blank.
        return TextUtils.isEmpty(alias) ? lock.getDeviceID() : alias;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
                                   ViewGroup container) {
        // The lock is taken from the host's shared data that earlier pairing steps filled in.
        lock = LockBaseInfoCallback.lockFromHost(host.getHostData());
        View root = inflater.inflate(
                R.layout.fragment_binding_lock_success, container, false);
        aliasInput = root.findViewById(R.id.input_binding_dev_alias);
        aliasInput.setText(lock.getExt().getName());
        finishButton = root.findViewById(R.id.btn_binding_dev_finish);
        finishButton.setOnClickListener(new LockNameClickListener(this));
        return root;
    }
}
