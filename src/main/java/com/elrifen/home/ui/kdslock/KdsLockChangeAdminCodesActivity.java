package com.elrifen.home.ui.kdslock;

import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elrifen.home.R;
import com.elrifen.home.base.BaseTaskActivity;
import com.elrifen.home.model.AlfredError;
import com.elrifen.jni.async.Converter;
import com.elrifen.jni.common.ByteUtils;
import com.elrifen.jni.kdslock.AdminCodeFocusListener2;
import com.elrifen.jni.kdslock.AdminCodeSaveClickListener;
import com.elrifen.jni.kdslock.BaseLockActivity;
import com.elrifen.jni.kdslock.ConfirmAdminCodeWatcher;
import com.elrifen.jni.kdslock.NewAdminCodeWatcher;
import com.elrifen.jni.util.AppUtils;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Screen for replacing the lock's administrator code. The old code is verified on the lock first,
 * and only on success is the new code sent.
 */
public class KdsLockChangeAdminCodesActivity extends BaseLockActivity {
    /**
     * The first field holds the old code, the second the new one.
     */
    public TextInputLayout firstInput;
    public TextInputEditText newCodeInput;
    public TextInputLayout secondInput;
    public TextInputEditText confirmCodeInput;
    public Button confirmButton;
    /**
     * Queued by the confirm button, so it runs with the lock connected.
     */
    public final VerifyCodesCallback saveTask = new VerifyCodesCallback(this);

    @Override
    public final void initViews() {
        // The screen cannot work without a lock, so it closes and throws instead of building the
        // UI.
        if (getCurrentLock() == null) {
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

        firstInput = findViewById(R.id.lyt_admin_old_password);
        newCodeInput = findViewById(R.id.input_admin_old_password);
        // Re-validates both fields whenever either gains focus or changes, so the confirm button
        // tracks validity live.
        newCodeInput.setOnFocusChangeListener(new AdminCodeFocusListener2(this));
        newCodeInput.addTextChangedListener(new NewAdminCodeWatcher(this));
        secondInput = findViewById(R.id.lyt_admin_new_password);
        confirmCodeInput = findViewById(R.id.input_admin_new_password);
        confirmCodeInput.setOnFocusChangeListener(new AdminCodeFocusListener2(this));
        confirmCodeInput.addTextChangedListener(new ConfirmAdminCodeWatcher(this));

        confirmButton = findViewById(R.id.btn_change_password_confirm);
        // Stays disabled until both fields pass validation.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(new AdminCodeSaveClickListener(this));
    }

    /**
     * An empty old code is the only check made on the old field; the new code must be a valid
     * PIN.
     */
    public static void checkCodes(KdsLockChangeAdminCodesActivity activity, String oldCode, String newCode) {
        boolean oldOK = !TextUtils.isEmpty(oldCode);
        activity.firstInput.setError(oldOK ? null : AppUtils.getString(R.string.lock_admin_codes_reset_empty));
        boolean newOK = ByteUtils.isValidPin(newCode);
        activity.secondInput.setError(newOK ? null : AppUtils.getString(R.string.lock_admin_codes_rules));
        activity.confirmButton.setEnabled(oldOK && newOK);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * First step: verifies the typed old code on the lock (code command 4, type 4, index 0xFF).
     */
    public static final class VerifyCodesCallback implements Runnable {
        public final KdsLockChangeAdminCodesActivity outer;

        public VerifyCodesCallback(KdsLockChangeAdminCodesActivity outer) {
            this.outer = outer;
        }

        @Override
        public final void run() {
            outer.loading.show();
            String oldCode = outer.newCodeInput.getEditableText().toString();
            outer.lockManager.debug("Check lock administrator codes ...");
            // The old code is sent as the bytes of the string in the platform default charset.
            outer.lockManager.sendCodeCommand((byte) 4, (byte) 4, (byte) -1, oldCode.getBytes(), -1, new VerifyResultCallback(this));
        }

        public static final class VerifyResultCallback implements Converter<byte[], AlfredError> {
            public final VerifyCodesCallback parent;

            public VerifyResultCallback(VerifyCodesCallback parent) {
                this.parent = parent;
            }

            @Override
            public final void onSucc(byte[] result) {
                // The 500 ms gap separates the verify exchange from the change exchange. The
                // loading dialog stays up across both steps.
                BaseTaskActivity.postDelayed(500L, new ResetCodesCallback(parent.outer));
            }

            @Override
            public final void onFail(AlfredError reason) {
                parent.outer.loading.dismiss();
                parent.outer.runOnUiThread(new KdsLockChangeAdminCodesIncorrectRunnable(this));
            }
        }
    }

    /**
     * Second step, posted only after a successful verify: writes the new code as the PIN at index
     * 0xFE, the administrator key. On failure the user may press confirm again, which repeats the
     * verify.
     */
    public static final class ResetCodesCallback implements Runnable {
        public final KdsLockChangeAdminCodesActivity outer;

        public ResetCodesCallback(KdsLockChangeAdminCodesActivity outer) {
            this.outer = outer;
        }

        @Override
        public final void run() {
            outer.lockManager.addLockCode(0, 0xFE, outer.confirmCodeInput.getEditableText().toString(), new ResetResultCallback(this));
        }

        public static final class ResetResultCallback implements Converter<byte[], AlfredError> {
            public final ResetCodesCallback parent;

            public ResetResultCallback(ResetCodesCallback parent) {
                this.parent = parent;
            }

            @Override
            public final void onSucc(byte[] result) {
                parent.outer.loading.dismiss();
                parent.outer.finish();
            }

            @Override
            public final void onFail(AlfredError reason) {
                parent.outer.loading.dismiss();
                parent.outer.runOnUiThread(new KdsLockChangeAdminCodesFailRunnable(this));
            }
        }
    }
}
