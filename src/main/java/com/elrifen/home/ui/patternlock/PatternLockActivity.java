/*
 * Shows the full-screen pattern check that guards the signed-in session. initViews greets the user
 * by alias and makes this activity the listener of the gesture grid. onPatternComplete checks each
 * entered pattern through ConfigStore; on a match it returns RESULT_OK and, under the Login extra,
 * also enters the main screen. Each miss lowers the stored retry count and warns the user, and
 * when no tries remain the session is signed out or the sign-in screen is opened.
 */
package com.elrifen.home.ui.patternlock;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.elrifen.home.R;
import com.elrifen.home.widget.AvatarImageView;
import com.elrifen.jni.account.AccountManager;
import com.elrifen.jni.async.BaseActivity;
import com.elrifen.jni.async.ParamRunnable;
import com.elrifen.jni.async.SessionApplication;
import com.elrifen.jni.dialog.NotifyDialog;
import com.elrifen.jni.config.ConfigStore;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.jni.util.SnackbarUtils;
import com.elrifen.library.model.SigninAccountInfo;

import java.util.ArrayList;
import java.util.Objects;

public class PatternLockActivity extends BaseActivity implements LockGestureLayout.PatternResultListener {
    public static final int zeroRequestCode = 0;
    public View rootView;
    public LockGestureLayout gestureLayout;
    public ConfigStore lockManager;

    /**
     * Dismisses the loading indicator and finishes the activity given as argument;
     * onPatternComplete sets argument to this before it schedules the sign-out that runs this
     * action.
     */
    public final ParamRunnable finishAction = new ParamRunnable() {
        @Override
        public final void execute(Object data) {
            final Activity activity = (Activity) data;
            PatternLockActivity.this.loading.dismiss();
            activity.finish();
        }
    };

    @Override
    public final void initViews() {
        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        setTheme(R.style.Theme_Alfred_FullScreen);
        setContentView(R.layout.activity_pattern_lock);
        rootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);

        // The account user name is the fallback greeting; a non-empty alias from the sign-in info
        // replaces it.
        String alias = AccountManager.getInstance().getUserName();
        final SigninAccountInfo accountInfo = AccountManager.getInstance().getSigninAccountInfo();
        if (accountInfo != null && !TextUtils.isEmpty(accountInfo.getAlias())) {
            alias = accountInfo.getAlias();
        }
        ((AvatarImageView) findViewById(R.id.img_sign_in_avatar)).setTextShort(alias);
        ((TextView) findViewById(R.id.txt_sign_in_welcome)).setText(
                AppUtils.getString(R.string.auth_welcome_sign_in_tmpl, alias));

        gestureLayout = findViewById(R.id.view_pattern_lock_points);
        gestureLayout.setLockGestureResultListenner(this);
        lockManager = ConfigStore.getInstance();
    }

    @Override
    public final void onPatternComplete(ArrayList<Integer> ids) {
        Objects.toString(ids);
        if (lockManager.checkPattern(ids)) {
            if (getIntent().getBooleanExtra("Login", false))
                SessionApplication.enterMainScreen(this);
            setResult(Activity.RESULT_OK);
        } else {
            gestureLayout.showError();
            // count is the number of tries left after this miss: above 1 a snackbar shows it, at
            // exactly 1 a dialog warns of the last try, and the grid resets after 500 ms so the
            // user can try again.
            final int count = lockManager.decreaseRetryCount();
            if (count > 0) {
                if (count == 1) {
                    new NotifyDialog(PatternLockActivity.this,
                            AppUtils.getString(R.string.pattern_lock_warning_last)).show();
                } else {
                    SnackbarUtils.showMessage(rootView, AppUtils.getString(R.string.pattern_lock_warning_tmpl, count),
                            0);
                }
                gestureLayout.delayReset();
                return;
            } else {
                if (!getIntent().getBooleanExtra("Login", false)) {
                    this.loading.show();
                    finishAction.argument = this;
                    // Outside the Login flow the activity stays open under the loading indicator
                    // until the sign-out runs finishAction, hence the return before finish.
                    SessionApplication.instance.scheduleSignOut(AppUtils.getString(R.string.pattern_lock_failed),
                            finishAction);
                    return;
                } else {
                    // In the Login flow the sign-in screen opens and this activity finishes
                    // without setting a result.
                    SessionApplication.openSignIn(this);
                }
            }
        }
        finish();
    }

    /**
     * Left empty so the back button cannot dismiss the lock screen.
     */
    @Override
    public final void onBackPressed() {

    }
}
