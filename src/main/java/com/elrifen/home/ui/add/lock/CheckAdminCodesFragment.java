/*
 * Asks for the lock's admin code and verifies it. The check button is enabled only while the input
 * is non-empty. A click shows a loading dialog and calls smartLockManager.verifyAdminCode. On
 * success the returned bytes are stored as password2 on the device's ext in messageManager, and
 * the host moves to the next step. On failure an error message is put on the input layout through
 * the callback, run on the UI thread.
 */
package com.elrifen.home.ui.add.lock;

import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elrifen.home.R;
import com.elrifen.home.base.Callback;
import com.elrifen.home.base.ResultCallback;
import com.elrifen.home.util.LogUtil;
import com.elrifen.home.widget.LoadingDialog;

public class CheckAdminCodesFragment extends AddLockFragment {

    private Button checkButton;
    private TextInputLayout adminCodeLayout;
    private TextInputEditText adminCodeInput;

    /**
     * Created at the end of createContentView, before any click can reach the handler that uses
     * it.
     */
    LoadingDialog loadingDialog;

    /**
     * onFail fills param and passes this object to runOnUiThread, so the error is set on the UI
     * thread.
     */
    Callback<String> callback = new Callback<String>() {
        @Override
        public void handle(String message) {
            adminCodeLayout.setError(message);
        }
    };

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container) {
        View adminCodeInputView = inflater.inflate(R.layout.fragment_binding_lock_check_admin,
                container, false);

        adminCodeLayout = (TextInputLayout)
                adminCodeInputView.findViewById(R.id.lyt_input_lock_admin_code);
        adminCodeInput = (TextInputEditText)
                adminCodeInputView.findViewById(R.id.input_lock_admin_code);
        // Focus changes and text changes apply the same rule: the button is enabled only for
        // non-empty input.
        adminCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    String adminCode = adminCodeInput.getEditableText().toString();
                    checkButton.setEnabled(!TextUtils.isEmpty(adminCode));
                }
            }
        });
        adminCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String adminCode = s.toString();
                checkButton.setEnabled(!TextUtils.isEmpty(adminCode));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Assigned after the listeners are registered; they read it only when an event fires, by
        // which point it is set.
        checkButton = (Button) adminCodeInputView.findViewById(R.id.btn_lock_admin_code_check);
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String adminCode = adminCodeInput.getEditableText().toString();
                loadingDialog.show();
                smartLockManager.verifyAdminCode(adminCode, new ResultCallback<byte[]>() {
                    @Override
                    public void onSucc(byte[] password2) {
                        loadingDialog.dismiss();
                        // Stores the verified password2 on the device record before advancing.
                        messageManager.getDevice(addDeviceUi.getDeviceId())
                                .getExt().setPassword2(password2);
                        addDeviceUi.nextStep();
                    }

                    @Override
                    public void onFail(Object reason) {
                        loadingDialog.dismiss();
                        callback.param = LogUtil.getString(R.string.binding_lock_check_admin_code_error);
                        getActivity().runOnUiThread(callback);
                    }
                });
            }
        });
        // Starts disabled because the input starts empty; the listeners enable it once text is
        // entered.
        checkButton.setEnabled(false);

        loadingDialog = new LoadingDialog(getActivity());

        return adminCodeInputView;
    }
}
