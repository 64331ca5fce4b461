/*
 * Applies a voice prompt language once the lock accepts it. Success stores the language on the
 * device ext, hands it to languageUpdateCallback on the UI thread and hides loading. An error only
 * hides loading and shows an indefinite failure snackbar. Unlike SetLanguageMapCallback, it
 * uploads nothing.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.R;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.ui.kdslock.KdsLockVoiceActivity;

public final class SetLanguageCallback extends com.elrifen.jni.callback.BaseCallback {
    public final KdsLockVoiceActivity activity;
    public final String language;

    public SetLanguageCallback(KdsLockVoiceActivity activity, String language) {
        this.activity = activity;
        this.language = language;
    }

    @Override
    public final void onSuccess() {
        KdsLockVoiceActivity activity = this.activity;
        activity.device.getExt().setLanguage(language);
        // Update UI view should always run on main thread
        activity.languageUpdateCallback.argument = language;
        activity.runOnUiThread(activity.languageUpdateCallback);
        activity.loading.hide();
    }

    @Override
    public final void onError(AlfredError argument) {
        KdsLockVoiceActivity activity = this.activity;
        activity.loading.hide();
        com.elrifen.jni.util.SnackbarUtils.showIndefinite(R.string.lock_language_failed, activity.contentView);
    }
}
