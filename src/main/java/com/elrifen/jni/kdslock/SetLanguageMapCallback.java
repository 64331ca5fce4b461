/*
 * Raw reply variant of setting the language. On success it stores the language locally and updates
 * the UI through languageUpdateCallback on the main thread. It then uploads a one-entry map keyed
 * "language" for the device's did and hides loading. Failure hides loading and shows the language
 * error snackbar, with the local value unchanged.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.R;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.ui.kdslock.KdsLockVoiceActivity;

import java.util.HashMap;

public final class SetLanguageMapCallback implements com.elrifen.jni.async.Converter {
    public final KdsLockVoiceActivity activity;
    public final String language;

    public SetLanguageMapCallback(KdsLockVoiceActivity activity, String language) {
        this.activity = activity;
        this.language = language;
    }

    @Override
    public final void onSucc(Object argument) {
        // We got raw response here, currently we just ignore it
        byte[] response = (byte[]) argument;

        KdsLockVoiceActivity activity = this.activity;
        activity.device.getExt().setLanguage(language);
        // Update UI view should always run on main thread
        activity.languageUpdateCallback.argument = language;
        activity.runOnUiThread(activity.languageUpdateCallback);

        // A new map is built on each call and holds only the language, so only this field is
        // passed to uploadLockInfo.
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("language", language);
        activity.uploadLockInfo(activity.device.getDid(), paramsMap);
        activity.loading.hide();
    }

    @Override
    public final void onFail(Object argument) {
        AlfredError err = (AlfredError) argument;
        KdsLockVoiceActivity activity = this.activity;
        activity.loading.hide();
        com.elrifen.jni.util.SnackbarUtils.showIndefinite(R.string.lock_language_failed, activity.contentView);
    }
}
