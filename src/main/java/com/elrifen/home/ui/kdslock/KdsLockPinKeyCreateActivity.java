package com.elrifen.home.ui.kdslock;

import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elrifen.home.R;
import com.elrifen.home.base.BaseTaskActivity;
import com.elrifen.jni.dialog.NotifyDialog;
import com.elrifen.jni.kdslock.KdsLockKeyBaseActivity;
import com.elrifen.jni.kdslock.PinCodeTextWatcher;
import com.elrifen.jni.kdslock.PinCreateClickListener;
import com.elrifen.jni.kdslock.PinFocusListener;
import com.elrifen.jni.util.AppUtils;

/**
 * Adds one PIN key at keyAddIndex with the typed code; the confirm button is enabled only for a
 * valid PIN.
 */
public class KdsLockPinKeyCreateActivity extends KdsLockKeyBaseActivity {
    public EditText pinInput;
    public Button confirmButton;

    @Override
    public final void initViews() {
        setContentView(R.layout.activity_kds_lock_pin_key_create);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_main));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.toolbar_title)).setText(AppUtils.getString(R.string.lock_pin_key_tmpl, keyAddIndex));

        pinInput = findViewById(R.id.input_pin_key_code);
        pinInput.addTextChangedListener(new PinCodeTextWatcher(this));
        pinInput.setOnFocusChangeListener(new PinFocusListener(this));
        confirmButton = findViewById(R.id.btn_create);
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(new PinCreateClickListener(this));
    }

    public final void createPinKey() {
        createKey();
    }

    @Override
    public final String getKeyValue() {
        return pinInput.getText().toString();
    }

    @Override
    public final byte getKeyType() {
        return 0;
    }

    @Override
    public final byte getCommandType() {
        return 1;
    }

    /**
     * The lock took the PIN over Bluetooth; the key is then sent to the cloud and returned.
     */
    @Override
    public final void onKeyCreated() {
        sendKeyToLock();
    }

    @Override
    public final void onCreateFailed(final String message) {
        BaseTaskActivity.post(new Runnable() {
            @Override
            public void run() {
                new NotifyDialog(KdsLockPinKeyCreateActivity.this, TextUtils.isEmpty(message) ? AppUtils.getString(R.string.lock_pin_key_create_failed) : message).show();
            }
        });
    }

    @Override
    public final void finishWithResult() {
        super.finishWithResult();
        finish();
    }
}
