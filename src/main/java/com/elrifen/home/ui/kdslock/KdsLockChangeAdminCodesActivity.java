package com.elrifen.home.ui.kdslock;

import android.os.Handler;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elrifen.home.R;
import com.elrifen.home.base.ResultCallback;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.home.util.CodeRules;
import com.elrifen.home.widget.LoadingDialog;

/**
 * Screen for replacing the lock's administrator code. The old code is verified on the lock first,
 * and only on success is the new code sent.
 */
public class KdsLockChangeAdminCodesActivity extends BaseKdsLockActivity {
    TextInputLayout oldPasswordLayout;
    TextInputEditText oldPasswordInput;
    TextInputLayout newPasswordLayout;
    TextInputEditText newPasswordInput;
    private Button confirmButton;

    Handler handler;
    /**
     * Inputs start disabled and are enabled only once the lock connection is up, so nothing can be
     * typed before a connection exists.
     */
    private Runnable enableInputsTask = new Runnable() {
        @Override
        public void run() {
            runAfterConnect(new Runnable() {
                @Override
                public void run() {
                    oldPasswordInput.setEnabled(true);
                    newPasswordInput.setEnabled(true);
                }
            });
        }
    };

    LoadingDialog loadingDialog;
    /**
     * Runs with the lock connected. It shows the loading dialog, verifies the typed old code, and
     * on success hands off to changeCodeTask. On failure the dialog is dismissed and the error
     * goes on the old-code field.
     */
    private Runnable checkOldCodeTask = new Runnable() {
        @Override
        public void run() {
            loadingDialog.show();
            String oldCode = oldPasswordInput.getEditableText().toString();
            ResultCallback callback = new ResultCallback() {
                @Override
                public void onSucc(Object result) {
                    // The 500 ms gap separates the verify exchange from the change exchange. The
                    // loading dialog stays up across both steps and is dismissed by
                    // changeCodeTask.
                    handler.postDelayed(changeCodeTask, 500);
                }

                @Override
                public void onFail(Object reason) {
                    loadingDialog.dismiss();
                    // Callbacks may arrive off the main thread, so the error is set on the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            oldPasswordLayout.setError(AppUtils.getString(R.string.lock_admin_codes_reset_incorrect));
                        }
                    });
                }
            };
            // The builder is discarded, so the old code is never written anywhere by this line.
            new StringBuilder("Check lock administrator codes \"").append(oldCode).append("\") ...");
            // The old code is sent as the bytes of the string in the platform default charset.
            lockManager.verifyCode((byte) 4, (byte) 4, (byte) -1, oldCode.getBytes(), callback);
        }
    };

    /**
     * Second step, posted only after a successful verify. On success the screen finishes. On
     * failure the error goes on the new-code field and the user may press confirm again, which
     * repeats the verify.
     */
    Runnable changeCodeTask = new Runnable() {
        @Override
        public void run() {
            lockManager.changeCode(AppUtils.fromByte((byte) -2), newPasswordInput.getEditableText().toString(), new ResultCallback() {
                @Override
                public void onSucc(Object result) {
                    loadingDialog.dismiss();
                    finish();
                }

                @Override
                public void onFail(Object reason) {
                    loadingDialog.dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            newPasswordLayout.setError(AppUtils.getString(R.string.lock_admin_codes_reset_fail));
                        }
                    });
                }
            });
        }
    };

    @Override
    public void initView() {
        // The screen cannot work without a lock, so it closes and throws instead of building the
        // UI.
        if (getKdsLock() == null) {
            finish();
            throw new IllegalArgumentException("Missing input argument LockID!");
        }

        setContentView(R.layout.activity_kds_lock_change_admin_codes);

        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView titleText = findViewById(R.id.toolbar_title);
        titleText.setText(R.string.lock_admin_codes_reset);

        loadingDialog = new LoadingDialog(this);

        handler = new Handler();

        oldPasswordLayout = findViewById(R.id.lyt_admin_old_password);
        oldPasswordInput = findViewById(R.id.input_admin_old_password);
        // Disabled until enableInputsTask runs after connecting.
        oldPasswordInput.setEnabled(false);
        // Re-validates both fields whenever either gains focus, so errors appear even before
        // typing. The same rule appears in all four listeners and must be changed in all of them
        // together.
        oldPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    String oldPassword = oldPasswordInput.getEditableText().toString();
                    String newPassword = newPasswordInput.getEditableText().toString();
                    boolean oldOK = true;
                    boolean newOK = true;

                    if (TextUtils.isEmpty(oldPassword)) {
                        oldOK = false;
                        oldPasswordLayout.setError(AppUtils.getString(R.string.lock_admin_codes_reset_empty));
                    } else {
                        oldPasswordLayout.setError(null);
                    }
                    // New-code validity is decided entirely by CodeRules. An empty old code is the
                    // only check made on the old field.
                    if (CodeRules.isValid(newPassword)) {
                        newPasswordLayout.setError(null);
                    } else {
                        newOK = false;
                        newPasswordLayout.setError(AppUtils.getString(R.string.lock_admin_codes_rules));
                    }

                    confirmButton.setEnabled(oldOK && newOK);
                }
            }
        });
        // Fires on every edit, so the confirm button tracks validity live.
        oldPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text in s is used because the editable may not yet be read back consistently
                // inside onTextChanged.
                String oldPassword = s.toString();
                String newPassword = newPasswordInput.getEditableText().toString();
                boolean oldOK = true;
                boolean newOK = true;

                if (TextUtils.isEmpty(oldPassword)) {
                    oldOK = false;
                    oldPasswordLayout.setError(AppUtils.getString(R.string.lock_admin_codes_reset_empty));
                } else {
                    oldPasswordLayout.setError(null);
                }
                if (CodeRules.isValid(newPassword)) {
                    newPasswordLayout.setError(null);
                } else {
                    newOK = false;
                    newPasswordLayout.setError(AppUtils.getString(R.string.lock_admin_codes_rules));
                }

                confirmButton.setEnabled(oldOK && newOK);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        newPasswordLayout = findViewById(R.id.lyt_admin_new_password);
        newPasswordInput = findViewById(R.id.input_admin_new_password);
        newPasswordInput.setEnabled(false);
        newPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    String oldPassword = oldPasswordInput.getEditableText().toString();
                    String newPassword = newPasswordInput.getEditableText().toString();
                    boolean oldOK = true;
                    boolean newOK = true;

                    if (TextUtils.isEmpty(oldPassword)) {
                        oldOK = false;
                        oldPasswordLayout.setError(AppUtils.getString(R.string.lock_admin_codes_reset_empty));
                    } else {
                        oldPasswordLayout.setError(null);
                    }
                    if (CodeRules.isValid(newPassword)) {
                        newPasswordLayout.setError(null);
                    } else {
                        newOK = false;
                        newPasswordLayout.setError(AppUtils.getString(R.string.lock_admin_codes_rules));
                    }

                    confirmButton.setEnabled(oldOK && newOK);
                }
            }
        });
        newPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String oldPassword = oldPasswordInput.getEditableText().toString();
                String newPassword = s.toString();
                boolean oldOK = true;
                boolean newOK = true;

                if (TextUtils.isEmpty(oldPassword)) {
                    oldOK = false;
                    oldPasswordLayout.setError(AppUtils.getString(R.string.lock_admin_codes_reset_empty));
                } else {
                    oldPasswordLayout.setError(null);
                }
                if (CodeRules.isValid(newPassword)) {
                    newPasswordLayout.setError(null);
                } else {
                    newOK = false;
                    newPasswordLayout.setError(AppUtils.getString(R.string.lock_admin_codes_rules));
                }

                confirmButton.setEnabled(oldOK && newOK);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        confirmButton = findViewById(R.id.btn_change_password_confirm);
        // Stays disabled until both fields pass validation in one of the listeners.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Verification needs the lock connection, so the task runs through runConnected.
                runConnected(checkOldCodeTask);
            }
        });

        // The delay lets the activity finish starting before the inputs are enabled after
        // connecting.
        handler.postDelayed(enableInputsTask, 500);
    }
}
