/*
 * Decides where the app goes at launch. initView first records an incoming share id taken from the
 * launch link's host. It then finishes at once if the main screen is already open; otherwise it
 * sends a request through CloudApi. On success, the saved sign-in and pattern-lock state choose
 * between pattern verification, home and login. On failure, an error message is shown and back
 * becomes the way out.
 */
package com.elrifen.home.ui.splash;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.elrifen.home.R;
import com.elrifen.home.app.MyApplication;
import com.elrifen.home.base.BaseActivity;
import com.elrifen.home.base.Navigator;
import com.elrifen.home.business.account.AccountManager;
import com.elrifen.home.core.AppSettings;
import com.elrifen.home.core.net.CloudApi;
import com.elrifen.home.core.net.common.AlfredResponse;
import com.elrifen.home.core.net.common.NetCallback;
import com.elrifen.home.model.IncomingShare;
import com.elrifen.home.model.SigninAccountInfo;
import com.elrifen.home.ui.homepage.MainActivity;
import com.elrifen.home.ui.patternlock.PatternLockManager;
import com.elrifen.home.util.SnackbarUtil;

/**
 * Splash界面用于处理启动之前的逻辑
 */
public class SplashActivity extends BaseActivity {
    /**
     * Becomes true only when the request fails; until then every back press is ignored.
     */
    boolean canExit;
    View layout;

    @Override
    public final void initView() {
        setTheme(R.style.Theme_Alfred_FullScreen);
        setContentView(R.layout.activity_splash);

        // The root view of the inflated layout, used as the anchor for the failure snackbar.
        layout = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        canExit = false;

        // 从收到的链接的host中取出incoming share的id
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null) {
            new StringBuilder("# scheme: ").append(uri.getScheme());
            new StringBuilder("# host  : ").append(uri.getHost());
            // The share id is the link's host with its first four characters dropped.
            String shareId = uri.getHost().substring(4);
            AppSettings.setIncomingShare(new IncomingShare(shareId));
        }

        // Skips the request when the home screen is already running, so opening a link while the
        // app is open does not start a second launch flow.
        if (MyApplication.isActivityOpened(MainActivity.class)) {
            finish();
            return;
        }

        CloudApi.api.request(new NetCallback() {
            @Override
            public final void onSucc(Object result) {
                // Checked again because the home screen may have opened while the request was
                // pending.
                if (!MyApplication.isActivityOpened(MainActivity.class)) {
                    boolean signined = false;
                    SigninAccountInfo ac = AccountManager.getInstance().getSigninInfo();
                    if (ac != null && !TextUtils.isEmpty(ac.getAccessToken())) {
                        // The refresh expiry is compared in seconds: an expiry of 2000 against a
                        // current time of 1500000 ms (1500 s) counts as signed in.
                        signined = ac.getRefreshExpiresIn() > (System.currentTimeMillis() / 1000);
                    }
                    // A signed-in user with no saved pattern still goes to login, as does anyone
                    // whose token is empty or whose refresh time has passed.
                    if (signined && PatternLockManager.getInstance().getPatternSize() > 0) {
                        if (PatternLockManager.getInstance().isEnable()) {
                            PatternLockManager.getInstance().launchVerify(SplashActivity.this, true);
                        } else {
                            MyApplication.resetState();
                            Navigator.openHome(SplashActivity.this);
                        }
                    } else {
                        MyApplication.resetState();
                        Navigator.openLogin(SplashActivity.this);
                    }
                }
                finish();
            }

            @Override
            public final void onFail(Object error) {
                // The failure value is cast to AlfredResponse, and its msg is what the user sees.
                AlfredResponse response = (AlfredResponse) error;
                SnackbarUtil.show(layout, response.msg, -1);
                canExit = true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (canExit) {
            MyApplication.resetState();
            Navigator.exit();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Settings are initialized before the base class's creation work runs.
        AppSettings.initialize();
        super.onCreate(savedInstanceState);
    }
}
