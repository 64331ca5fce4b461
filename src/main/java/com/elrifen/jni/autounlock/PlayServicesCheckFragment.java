/*
 * Activity base that handles the result of request 10001 and reports whether Play services are
 * usable. Subclasses learn the outcome by overriding onPlayServicesResult.
 */
package com.elrifen.jni.autounlock;

import android.content.Intent;

import com.elrifen.home.R;
import com.elrifen.jni.util.SnackbarUtils;

public abstract class PlayServicesCheckFragment extends BaseAutoUnlockActivity {
    /**
     * Request 10001 is the Google Play services error dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first so other request codes keep their normal handling.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10001) handleResult(resultCode);
    }

    public final void handleResult(int result) {
        // Any result other than -1 (RESULT_OK) counts as failure. The hook runs with false and an
        // indefinite snackbar stays on contentView.
        if (result != -1) {
            onPlayServicesResult(false);
            SnackbarUtils.showIndefinite(R.string.error_google_play_services, contentView);
        } else {
            printLongChunked("# Vallid Google Play Service");
            onPlayServicesResult(true);
        }
    }

    /**
     * No-op by default; called with true or false after each 10001 result.
     */
    public void onPlayServicesResult(final boolean result) {
    }
}
