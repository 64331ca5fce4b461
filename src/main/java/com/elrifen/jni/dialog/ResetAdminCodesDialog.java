/*
 * Non-cancelable dialog that takes a new admin code for one lock and sends it. The constructor
 * resolves the KdsLock by ID and throws IllegalArgumentException if none is found. The confirm
 * button is enabled only while ByteUtils.isValidPin accepts the typed text. A click disables input
 * and sends the code through LockCommands when the lock is reachable over Wi-Fi, or through
 * LockController otherwise. Both result handlers end the same way: success goes through
 * resetAdminCodes and dismissRunnable, and failure goes through resultCallback. Each is posted to
 * a main-looper handler, so the caller's Callback and dismiss run on the UI thread.
 */
package com.elrifen.jni.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.elrifen.home.R;
import com.elrifen.home.business.smartlock.LockController;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.model.KdsLock;
import com.elrifen.jni.async.ParamRunnable;
import com.elrifen.jni.async.SessionApplication;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.common.ByteUtils;
import com.elrifen.jni.data.DeviceManagerFacade;
import com.elrifen.jni.device.LockCommands;
import com.elrifen.jni.util.AppUtils;
import com.google.android.material.textfield.TextInputEditText;

import java.util.HashMap;

public final class ResetAdminCodesDialog extends Dialog {
    public final KdsLock kdsLock;
    public TextInputEditText adminCodeInput;
    public Button confirmButton;

    /**
     * Bound to the main looper, so the Callback methods and dismiss run on the UI thread whatever
     * thread the result handlers are called on.
     */
    public final Handler handler;
    public final Callback callback;
    /**
     * Success path: reports the lock's did to the optional callback, then closes the dialog.
     */
    public final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (callback != null) {
                callback.onSuccess(kdsLock.getDid());
            }
            dismiss();
        }
    };
    /**
     * Failure path: the posted argument must be an AlfredError, or the cast throws. The dialog is
     * dismissed whether or not a callback exists, so each dialog makes only one attempt.
     */
    public final ParamRunnable resultCallback = new ParamRunnable() {
        @Override
        public void execute(Object arg) {
            AlfredError error = (AlfredError) arg;
            if (callback != null) {
                kdsLock.getDid();
                callback.onError(error);
            }
            dismiss();
        }
    };

    /**
     * callback may be null; both runnables check it before use.
     */
    public ResetAdminCodesDialog(FragmentActivity context, String lockId, Callback callback) {
        super(context, R.style.Theme_Alfred_Dialog);
        this.kdsLock = DeviceManagerFacade.getInstance().getLockByDid(lockId);
        if (kdsLock == null) {
            throw new IllegalArgumentException();
        }
        this.callback = callback;
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_reset_admin_codes);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        TextView deviceNameText = findViewById(R.id.txt_input_lock_admin_code_dname);
        String deviceName = kdsLock.getExt().getName();
        deviceNameText.setText(AppUtils.getString(R.string.lock_admin_codes_reset_dname_tmpl, deviceName));

        adminCodeInput = findViewById(R.id.input_lock_admin_code);
        // Re-runs the PIN check when the field regains focus, as well as on each text change.
        adminCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    String adminCode = adminCodeInput.getEditableText().toString();
                    boolean enabled = ByteUtils.isValidPin(adminCode);
                    // confirmButton is assigned later in onCreate. This works because focus is
                    // requested only after that assignment.
                    confirmButton.setEnabled(enabled);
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
                boolean enabled = ByteUtils.isValidPin(adminCode);
                confirmButton.setEnabled(enabled);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        confirmButton = findViewById(R.id.btn_lock_admin_code_set);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) SessionApplication.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(adminCodeInput.getWindowToken(), 0);
                }
                // Input and button stay disabled until the dialog closes, which every result path
                // does, so the code cannot be edited or sent twice while a request is pending.
                adminCodeInput.setEnabled(false);
                confirmButton.setEnabled(false);
                // Use the cloud path when the lock is reachable over Wi-Fi, otherwise talk to it directly
                if (kdsLock.isWifiAccessable()) {
                    LockCommands.getInstance().addPinCode(kdsLock.getMasterID(), kdsLock.getDeviceID(), 4, 255, adminCodeInput.getEditableText().toString(), new ResetAdminCodesCallback(ResetAdminCodesDialog.this));
                } else {
                    LockController.getInstance().addLockCode(4, 255, adminCodeInput.getEditableText().toString(), new ResetAdminCodesFallbackCallback(ResetAdminCodesDialog.this));
                }
            }
        });
        // Starts disabled until the field holds text that passes the PIN check.
        confirmButton.setEnabled(false);

        adminCodeInput.setFocusable(true);
        adminCodeInput.setFocusableInTouchMode(true);
        adminCodeInput.requestFocus();
        // Keeps the soft keyboard up so the code can be typed as soon as the dialog opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Shared success step for both lock paths; it is static and takes the dialog explicitly. The
     * local model's admin-code flag is cleared first. The cloud report is sent with a null
     * callback, so its outcome never delays or blocks the dismissal. An empty did skips the
     * report, but the dialog is still dismissed.
     */
    public static void resetAdminCodes(ResetAdminCodesDialog dialog) {
        KdsLock kdsLock = dialog.kdsLock;
        kdsLock.getExt().setAdminCodes(false);
        // Report the admin code reset to the cloud
        HashMap<String, Object> map = new HashMap<>();
        map.put("admincodes", 1);
        String did = kdsLock.getDid();
        if (!TextUtils.isEmpty(did) && map.size() != 0) {
            ApiHolder.deviceShareApi.postInfo(did, map, null);
        }
        dialog.handler.post(dialog.dismissRunnable);
    }

    /**
     * Receives the outcome; onSuccess gets the lock's did, not the device ID.
     */
    public interface Callback {
        void onSuccess(String deviceID);

        void onError(AlfredError error);
    }
}
