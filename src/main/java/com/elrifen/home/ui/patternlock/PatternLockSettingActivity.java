/*
 * Lets the user set or change the unlock pattern. If ConfigStore already holds a pattern, the old
 * one must be entered first. After that, or at once when none exists, the new pattern is entered
 * twice and saved only when both entries match. Each entry is mirrored in the thumbnail view, and
 * the tips text guides each step. settingNewPattern and firstPattern carry the state from one
 * onPatternComplete call to the next.
 */
package com.elrifen.home.ui.patternlock;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elrifen.home.R;
import com.elrifen.jni.account.AccountManager;
import com.elrifen.jni.async.BaseActivity;
import com.elrifen.jni.async.ParamRunnable;
import com.elrifen.jni.async.SessionApplication;
import com.elrifen.jni.config.ConfigStore;
import com.elrifen.jni.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

public class PatternLockSettingActivity extends BaseActivity implements LockGestureLayout.PatternResultListener {
    public static final int zeroRequestCodeSetting = 0;
    public ConfigStore lockManager;
    public GestureIndicatorView thumbnailView;
    public TextView tipsText;
    public LockGestureLayout gestureLayout;

    /**
     * False while the old pattern still needs checking; true once new entries are being collected.
     */
    public boolean settingNewPattern;
    /**
     * The first entry of the new pattern, or null until one is made.
     */
    public ArrayList<Integer> firstPattern;
    /**
     * Once the scheduled sign-out runs, dismisses the loading indicator and finishes the activity
     * given as argument.
     */
    public final ParamRunnable finishCallback = new ParamRunnable() {
        @Override
        public final void execute(Object data) {
            final Activity activity = (Activity) data;
            PatternLockSettingActivity.this.loading.dismiss();
            activity.finish();
        }
    };

    @Override
    public final void initViews() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_pattern_lock_setting);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_main));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.pattern_lock_setting_title);

        tipsText = findViewById(R.id.txt_pattern_lock_tips);
        thumbnailView = findViewById(R.id.view_pattern_lock_thumbnail);
        gestureLayout = findViewById(R.id.view_pattern_lock_points);
        gestureLayout.setLockGestureResultListenner(this);
        lockManager = ConfigStore.getInstance();

        // on this page we need to check old pattern
        // if this is existed
        if (lockManager.hasPattern()) {
            tipsText.setText(R.string.pattern_lock_setting_check_old);
            settingNewPattern = false;
        } else {
            tipsText.setText(R.string.pattern_lock_setting_waiting_input);
            settingNewPattern = true;
        }
        firstPattern = null;
    }

    @Override
    public final void onPatternComplete(ArrayList<Integer> ids) {
        Objects.toString(ids);
        // clear
        Arrays.fill(thumbnailView.selected, false);
        thumbnailView.invalidate();
        // draw the gesture
        for (Integer id : ids) {
            // Cell ids start at 1, so id 1 lights thumbnail slot 0; ids outside 1 to 10, which a
            // grid with more than three cells per side can produce, are left out.
            int index = id.intValue() - 1;
            if (index >= 0 && index < 10) {
                thumbnailView.selected[index] = true;
            }
        }
        thumbnailView.invalidate();
        if (settingNewPattern) {
            if (null == firstPattern) {
                // Copied because the layout clears its own list when it resets.
                firstPattern = new ArrayList<Integer>(ids);
                tipsText.setTextColor(AppUtils.getColor(R.color.afTextPrimary));
                tipsText.setText(R.string.pattern_lock_setting_waiting_reinput);
            } else {
                // A second entry that differs leaves firstPattern unchanged, so each later entry
                // is compared with that same first entry.
                if (firstPattern.equals(ids)) {
                    // store the new pattern for the current account
                    ConfigStore.PatternConfig config = lockManager.getConfig(AccountManager.getAccountKey());
                    String json;
                    // Without a stored config for the account, one is built from the default JSON
                    // and given this pattern.
                    if (config == null) {
                        config = lockManager.gson.fromJson(lockManager.getDefaultJson(), ConfigStore.PatternConfig.class);
                    }
                    // The config gets the new pattern and a retry count of 5, and it is serialized
                    // to JSON at once.
                    config.pattern = ids;
                    config.retryCount = 5;
                    SystemClock.elapsedRealtime();
                    json = lockManager.gson.toJson(config);
                    AccountManager.savePatternLock(json);
                    Intent data = new Intent();
                    // The EnableFlag extra goes back to the caller unchanged.
                    data.putExtra("EnableFlag", getIntent().getBooleanExtra("EnableFlag", false));
                    setResult(RESULT_OK, data);
                    finish();
                    return;
                }
                tipsText.setTextColor(AppUtils.getColor(R.color.afColorAccent));
                tipsText.setText(R.string.pattern_lock_setting_mismatch_input);
                gestureLayout.showError();
            }

            // Reached after a first entry or a mismatch; the grid clears after 500 ms for the next
            // entry.
            gestureLayout.delayReset();
            return;
        }

        // check old pattern
        if (lockManager.checkPattern(ids)) {
            settingNewPattern = true;
            Arrays.fill(thumbnailView.selected, false);
            thumbnailView.invalidate();
            tipsText.setTextColor(AppUtils.getColor(R.color.afTextPrimary));
            tipsText.setText(R.string.pattern_lock_setting_waiting_input);
            gestureLayout.delayReset();
            return;
        }

        gestureLayout.showError();
        // Each miss lowers the retry count kept by ConfigStore; while tries remain, the tips text
        // shows the warning in the accent color and the grid resets for another try.
        final int count = lockManager.decreaseRetryCount();
        if (count > 0) {
            tipsText.setTextColor(AppUtils.getColor(R.color.afColorAccent));
            if (count == 1) {
                tipsText.setText(R.string.pattern_lock_warning_last);
            } else {
                tipsText.setText(AppUtils.getString(R.string.pattern_lock_warning_tmpl, count));
            }
            gestureLayout.delayReset();
            return;
        }
        // With no tries left, the loading indicator covers the screen until the sign-out runs
        // finishCallback, which finishes this activity.
        loading.show();
        finishCallback.argument = this;
        SessionApplication.instance.scheduleSignOut(AppUtils.getString(R.string.pattern_lock_failed),
                finishCallback);
    }
}
