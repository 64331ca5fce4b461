/*
 * Redeems an authorization code with the backend and reports the result. launchAlexaCheck runs
 * doCheckAlexaService on the activity's IO task, which posts the code to /v1/alexa-skill-enable
 * and then moves to the main thread for all UI and event work. There are three outcomes: enabled,
 * not enabled, and request failed. Each goes to an EvAlexaServiceEnd subscriber or to an activity
 * dialog.
 */
@file:JvmName("DoCheckAlexaService")

package com.elrifen.home.ui.homepage

import com.elrifen.home.R
import com.elrifen.home.base.BaseTaskActivity
import com.elrifen.home.model.AlexaEnableBean
import com.elrifen.home.model.RequestJsonObject
import com.elrifen.jni.event.EvAlexaServiceEnd
import com.elrifen.jni.helpers.ApiHolder
import com.elrifen.jni.setup.SetupActivity
import com.elrifen.jni.util.SharedPrefs
import com.elrifen.jni.util.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sends the returned authorization code on the activity's IO task.
 */
fun launchAlexaCheck(code: String, activity: SetupActivity) =
    BaseTaskActivity.runTaskIO(activity) { doCheckAlexaService(code, activity) }

private suspend fun doCheckAlexaService(code: String, activity: SetupActivity) {
    // The body is read as AlexaEnableBean; when success is false, response.message supplies the
    // error text used further down.
    val response = ApiHolder.apiClient.postForResult(
        "/v1/alexa-skill-enable", RequestJsonObject().add("authorizationCode", code)
        , AlexaEnableBean::class.java
    )
    // Report the result on the main thread
    withContext(Dispatchers.Main) {
        if (response.success) {
            // Assumes data is present whenever success is true.
            if (response.data!!.isEnabled()) {
                // The refresh token is saved only when the skill reports enabled.
                SharedPrefs.put("alexa-refresh-token", response.data!!.refreshToken)
                // When a screen subscribes to EvAlexaServiceEnd, it gets the result as an event;
                // otherwise this activity shows a dialog, so each outcome is reported exactly
                // once.
                if (!BaseTaskActivity.hasSubscribers(EvAlexaServiceEnd::class.java)) {
                    activity.showResDialog(
                        R.string.third_service_alexa_success_title, R.string.third_service_alexa_success_info
                    )
                } else {
                    // Success events carry an empty message.
                    BaseTaskActivity.postEvent(EvAlexaServiceEnd(true, ""))
                }
            } else {
                if (!BaseTaskActivity.hasSubscribers(EvAlexaServiceEnd::class.java)) {
                    activity.showResDialog(
                        R.string.third_service_alexa_error_title, R.string.third_service_alexa_error_info
                    )
                } else {
                    // Failure events carry the same resource text the dialog would show.
                    BaseTaskActivity.postEvent(
                        EvAlexaServiceEnd(false, AppUtils.getString(R.string.third_service_alexa_error_info))
                    )
                }
            }
            // Runs after both enabled and not-enabled answers but not after a failed request, so a
            // failed request leaves the stored request code in place.
            SharedPrefs.put("alexa-request-code", "")
        } else {
            if (!BaseTaskActivity.hasSubscribers(EvAlexaServiceEnd::class.java)) {
                activity.showTitledDialog(
                    AppUtils.getString(R.string.third_service_alexa_error_title),
                    response.message
                )
            } else {
                // Passes the server's message through, unlike the not-enabled branch, which sends
                // fixed resource text.
                BaseTaskActivity.postEvent(EvAlexaServiceEnd(false, response.message))
            }
        }
    }
}
