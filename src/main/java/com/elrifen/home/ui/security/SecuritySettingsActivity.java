/*
 * Builds the security settings screen: a change-password row, a pattern-lock switch with its row,
 * and a delete-account row, each wired to a listener that is given this activity. The switch
 * starts from the pattern-lock flag stored in ConfigStore. Results under request codes 10013 and
 * 10014 write that flag back and move the switch to match, so the store and the switch stay in
 * step. Both dialogs are built once in initViews and kept in public fields, along with the switch
 * and the pattern row, so code holding the activity can reach them.
 */
package com.elrifen.home.ui.security;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.elrifen.home.R;
import com.elrifen.home.widget.ShortLabelView;
import com.elrifen.home.widget.TallLabelView;
import com.elrifen.jni.async.BaseActivity;
import com.elrifen.jni.config.ConfigStore;
import com.elrifen.jni.dialog.BottomAlertDialog;
import com.elrifen.jni.dialog.NotifyDialog;
import com.elrifen.jni.securitylisteners.ChangePasswordClickListener;
import com.elrifen.jni.securitylisteners.ChangePatternClickListener;
import com.elrifen.jni.securitylisteners.DeleteAccountClickListener;
import com.elrifen.jni.securitylisteners.DeleteAccountConfirmListener;
import com.elrifen.jni.securitylisteners.PatternLockCheckListener;
import com.elrifen.jni.util.AppUtils;

public class SecuritySettingsActivity extends BaseActivity {
    /**
     * Built once in initViews with a fixed message; this class only creates it and does not show
     * it.
     */
    public NotifyDialog precheckErrorDialog;
    public BottomAlertDialog deleteAccountDialog;

    public SwitchCompat patternLockSwitch;
    public TallLabelView patternLockLabel;

    @Override
    public final void initViews() {
        setContentView(R.layout.activity_security_settings);

        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView title = findViewById(R.id.toolbar_title);
        title.setText(R.string.me_security);

        TallLabelView labelChangePassword = findViewById(R.id.label_sec_change_password);
        labelChangePassword.setOnClickListener(new ChangePasswordClickListener(this));

        patternLockSwitch = findViewById(R.id.switch_pattern_lock);
        // The initial state is set before the listener is attached, so loading the stored flag
        // does not fire PatternLockCheckListener.
        patternLockSwitch.setChecked(ConfigStore.getInstance().isPatternLockEnabled());
        patternLockSwitch.setOnCheckedChangeListener(new PatternLockCheckListener(this));

        patternLockLabel = findViewById(R.id.label_sec_change_pattern_lock);
        patternLockLabel.setOnClickListener(new ChangePatternClickListener(this));


        ShortLabelView labelDeleteAccount = findViewById(R.id.label_sec_delete_account);
        labelDeleteAccount.setOnClickListener(new DeleteAccountClickListener(this));

        precheckErrorDialog = new NotifyDialog(this, AppUtils.getString(R.string.me_security_delete_account_precheck_err1));

        // 删除当前账号
        deleteAccountDialog = new BottomAlertDialog(this
                , AppUtils.getString(R.string.me_security_delete_account_warning)
                , AppUtils.getString(R.string.me_security_delete_account_tips)
                , AppUtils.getString(R.string.me_security_delete_account_ok), AppUtils.getColor(R.color.afColorAccent)
                , new DeleteAccountConfirmListener(this));
    }

    @Override
    public final void onResumeWork() {
        // Runs on every resume rather than only at creation, so a change to the stored pattern
        // made while the screen was away shows on return: icon_next when a pattern exists,
        // icon_next_white otherwise.
        patternLockLabel.setTail(ConfigStore.getInstance().hasPattern() ? R.drawable.icon_next : R.drawable.icon_next_white);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 10013 is consumed only with RESULT_OK and non-null data, and the flag is turned
        // on only when EnableFlag is true. Any other outcome for this code falls through to the
        // 10014 check and then to super.
        if (requestCode == 10013) {
            if (resultCode == RESULT_OK && data != null) {
                boolean enableFlag = data.getBooleanExtra("EnableFlag", false);
                if (enableFlag) {
                    ConfigStore.getInstance().setPatternLockEnabled(true);
                    patternLockSwitch.setChecked(true);
                }
                return;
            }
        }

        // Request 10014 needs only RESULT_OK and does not read data. The store is written first,
        // and the switch is then set to match; this setChecked goes through
        // PatternLockCheckListener if it changes the switch's state.
        if (requestCode == 10014) {
            if (resultCode == RESULT_OK) {
                ConfigStore.getInstance().setPatternLockEnabled(false);
                patternLockSwitch.setChecked(false);
                return;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

}
