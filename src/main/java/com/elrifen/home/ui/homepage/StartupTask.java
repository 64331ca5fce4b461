/*
 * Runs one step of a SetupActivity's startup sequence, chosen by the step id the task was built
 * with. Steps 0 and 2 do local work: loading auto-unlock configs and releasing cached logs. Step 1
 * starts an account token refresh whose callback carries the sequence on, and step 3 consumes any
 * pending Alexa account-link result. Progress goes through the activity's nextStep and
 * finishSetup, and the default case sets stepIndex to -1.
 */
package com.elrifen.home.ui.homepage;

import android.text.TextUtils;

import com.elrifen.home.R;
import com.elrifen.home.base.BaseTaskActivity;
import com.elrifen.home.business.logger.Logger;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.data.AutoUnlockManager;
import com.elrifen.jni.async.ScheduledTask;
import org.greenrobot.eventbus.EventBus;
import com.elrifen.jni.event.EvAlexaServiceEnd;
import com.elrifen.jni.event.EvAlexaServiceStart;
import com.elrifen.jni.setup.SetupActivity;
import com.elrifen.jni.setup.SigninCallback;
import com.elrifen.jni.state.AgreementSettings;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.jni.util.SharedPrefs;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Objects;

/**
 * Step execution task
 */
public final class StartupTask implements ScheduledTask {
    /**
     * Activity whose step methods, dialogs and logging the task drives.
     */
    public final SetupActivity activity;
    /**
     * Selects the branch run executes: 0 to 3 are steps, any other value ends the sequence.
     */
    public final int taskId;

    public StartupTask(SetupActivity activity, int taskId) {
        this.taskId = taskId;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Steps 0 and 2 advance at once; step 1 advances only through SigninCallback; step 3
        // advances, or ends setup after a failed link; any other id marks the sequence finished.
        switch (taskId) {
            case 0:
                activity.printLongChunked("############# init One-Touch-Unlock configs #############");
                AutoUnlockManager.getInstance().loadConfigs();
                activity.nextStep();
                break;
            case 1:
                activity.printLongChunked("############# refresh account token #############");
                // No nextStep here; the SigninCallback, built with the activity, is what continues
                // the sequence.
                ApiHolder.service.refreshToken(new SigninCallback(activity));
                break;
            case 2:
                activity.printLongChunked("############# release cache logs #############");
                Logger.ensureRelease();
                activity.nextStep();
                break;
            case 3:
                activity.printLongChunked("############# check Alexa service #############");
                if (AgreementSettings.alexaService != null && !TextUtils.isEmpty(AgreementSettings.alexaService.linkData)) {
                    String linkData = AgreementSettings.alexaService.linkData;
                    // Clears the pending link before parsing, so the same result is processed at
                    // most once even if parsing throws.
                    AgreementSettings.alexaService = null;
                    try {
                        // the query carries the authorization code, so it is kept out of the log
                        final int queryStart = linkData.indexOf('?');
                        activity.printFormattedBuffered("Parsing %s", queryStart < 0 ? linkData : linkData.substring(0, queryStart));
                        final LinkedHashMap<String, String> maps = AppUtils.parseQuery(new URL(linkData));
                        final String requestedCode = maps.get("code");
                        String failure;
                        // No code means the link failed. A refusal (error access_denied) is
                        // silent; otherwise a non-empty error_description goes to
                        // EvAlexaServiceEnd subscribers, or to a dialog when there are none.
                        if (TextUtils.isEmpty(requestedCode)) {
                            if (!Objects.equals(maps.get("error"), "access_denied")) {
                                final String error = maps.get("error_description");
                                if (!TextUtils.isEmpty(error)) {
                                    if (BaseTaskActivity.hasSubscribers(EvAlexaServiceEnd.class)) {
                                        final EvAlexaServiceEnd event = new EvAlexaServiceEnd(false, error);
                                        EventBus.getDefault().post(event);
                                    } else {
                                        final String title = AppUtils.getString(R.string.third_service_alexa_error_title);
                                        activity.showTitledDialog(title, error);
                                    }
                                }
                            }
                            failure = "Alexa link operations return failed!";
                        } else {
                            // The state returned in the link must equal the random code saved
                            // under alexa-request-code; an empty stored value fails outright.
                            final String localCode = (String) SharedPrefs.get("", "alexa-request-code");
                            if (TextUtils.isEmpty(localCode)) {
                                failure = "Missing local random code!";
                            } else if (Objects.equals(maps.get("state"), localCode)) {
                                if (BaseTaskActivity.hasSubscribers(EvAlexaServiceStart.class)) {
                                    final EvAlexaServiceStart event = new EvAlexaServiceStart();
                                    EventBus.getDefault().post(event);
                                }
                                DoCheckAlexaService.launchAlexaCheck(requestedCode, activity);
                                activity.nextStep();
                                return;
                            } else {
                                failure = "Mismatch random code! (" + maps.get("state") + ")";
                            }
                        }
                        // Each failed branch lands here: the reason is logged and setup ends
                        // instead of advancing.
                        activity.printLongBuffered(failure);
                        activity.finishSetup();
                        return;
                    } catch (Exception ex) {
                        /* a malformed link finishes the setup below */
                    }
                } else {
                    activity.printLongChunked("No incoming Alexa service");
                }
                // Nothing to link: the update check still runs.
                activity.nextStep();
                break;
            default:
                activity.printLongChunked("############# onEndInit #############");
                // -1 marks the step sequence as finished for the activity.
                activity.stepIndex = -1;
                break;
        }
    }
}
