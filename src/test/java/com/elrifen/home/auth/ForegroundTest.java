package com.elrifen.home.auth;

import android.os.Looper;

import com.elrifen.home.ui.homepage.MainActivity;
import com.elrifen.home.ui.patternlock.PatternLockActivity;
import com.elrifen.jni.account.AccountManager;
import com.elrifen.jni.config.ConfigStore;
import com.elrifen.stubs.PhoneLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: back in the foreground after 10 s or more, the pattern gate opens when enabled; the token is refreshed. */
@RunWith(RobolectricTestRunner.class)
public class ForegroundTest extends AuthTestBase {

    /** Home pressed, the given seconds away, then the app opened again. */
    static void away(ActivityController<?> main, int seconds) {
        main.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
        main.restart().resume();
    }

    @Test
    public void tenSecondsAwayRefreshTheTokenThenOpenThePatternGateWhenEnabled() throws Exception {
        MainActivity main = (MainActivity) launchAndSignIn();
        await("the start-up steps", () -> main.stepIndex == -1);
        ActivityController<?> controller = controllerOf(main);
        String token = AccountManager.getAccessToken();

        away(controller, 10);
        await("the token refresh", () -> !token.equals(AccountManager.getAccessToken()));
        assertSame(main, PhoneLauncher.follow(main, 20000));

        ConfigStore.PatternConfig config = ConfigStore.getInstance().getConfig(AccountManager.getAccountKey());
        config.enabled = true;
        config.pattern = Arrays.asList(0, 1, 2, 5);
        AccountManager.savePatternLock(ConfigStore.getInstance().gson.toJson(config));
        away(controller, 10);
        assertSame(PatternLockActivity.class, PhoneLauncher.follow(main, 20000).getClass());
    }
}
