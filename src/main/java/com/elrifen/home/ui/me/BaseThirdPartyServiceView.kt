/*
 * Handles Alexa linking for activities: it keeps the Alexa access token, its expiry and the
 * refresh token in SharedPrefs, and renews an expired access token through the token refresher.
 * openAlexaApp asks the backend for linking URLs, sending a random state code, and saves that
 * code. It then hands off to openAlexaOrFallback, which opens the Alexa app link or the web
 * fallback depending on the installed Alexa app. Network calls run on the caller's context, and UI
 * work switches to Dispatchers.Main.
 */
package com.elrifen.home.ui.me

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import com.elrifen.home.base.BaseTaskActivity
import com.elrifen.home.model.AlexaServiceBean
import com.elrifen.home.model.RequestJsonObject
import com.elrifen.jni.helpers.ApiHolder
import com.elrifen.jni.util.AppUtils
import com.elrifen.jni.util.SharedPrefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

abstract class BaseThirdPartyServiceView : BaseTaskActivity() {

    // Tải lại accessToken của alexa
    suspend fun getAlexaAccessToken(): String {
        var accessToken = SharedPrefs.get("", "alexa-access-token") as String
        // Expiry is stored as absolute epoch millis, and the default 0 makes a missing value count
        // as already expired.
        val accessTokenT = SharedPrefs.get(0L, "alexa-access-token-expire") as Long
        printLongChunked("Alexa service accessToken will expire at " + AppUtils.formatTime(accessTokenT))

        // accessToken đã hết hạn
        if (System.currentTimeMillis() > accessTokenT) {
            // xoá dữ liệu, nếu alexa chưa được liên kết, thì chúng ta chả có gì để làm.
            accessToken = ""
            // The stored token is cleared first, so any failed refresh leaves an empty token with
            // expiry 0 and the function returns an empty string.
            SharedPrefs.put("alexa-access-token", accessToken)
            SharedPrefs.put("alexa-access-token-expire", 0L)

            val refreshToken = SharedPrefs.get("", "alexa-refresh-token") as String

            // có refresh token, hãy thử nó, nó có thể hỏng
            if (refreshToken.isNotEmpty()) {
                // The loading dialog is UI, so it is shown on the main thread.
                withContext(Dispatchers.Main) {
                    loading.show()
                }

                val res = ApiHolder.alexaTokenRefresher.refreshToken(refreshToken)

                if (res.success) {
                    res.data?.let {
                        it.accessToken?.let { success ->
                            accessToken = success
                            // expiresIn is in seconds: with expiresIn 3600 at time T, expiry
                            // becomes T + 3,600,000 ms; a null expiresIn gives expiry equal to
                            // now, so the next call refreshes again.
                            val expireAt = System.currentTimeMillis() + ((it.expiresIn ?: 0L) * 1000L)
                            SharedPrefs.put("alexa-access-token", accessToken)
                            SharedPrefs.put("alexa-access-token-expire", expireAt)
                            printLongBuffered("We got an new accessToken, it will expire at " + AppUtils.formatTime(expireAt))
                        }

                        // The refresh token is replaced only when the response carries a new one,
                        // otherwise the old one stays.
                        it.refreshToken?.let { refreshToken ->
                            SharedPrefs.put("alexa-refresh-token", refreshToken)
                        }
                    }
                } else if (res.code in 400..499) {
                    // refresh_token hỏng, xóa nó đi.
                    SharedPrefs.put("alexa-refresh-token", "")
                }
            } else {
                printLongBuffered("No refreshToken found, we think Alexa is unlinked")
            }
        }

        // Result is the still-valid cached token, a newly refreshed one, or an empty string.
        return accessToken
    }

    // Mở app Alexa nếu đã cài bản đủ mới, ngược lại mở link web dự phòng
    fun openAlexaOrFallback(appUrl: String, webFallbackUrl: String) {
        val installed: Boolean = try {
            val pm = packageManager
            val pi: PackageInfo? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pm.getPackageInfo("com.amazon.dee.app", PackageManager.PackageInfoFlags.of(0))
            } else {
                @Suppress("DEPRECATION")
                pm.getPackageInfo("com.amazon.dee.app", 0)
            }
            // From Android P the installed version code must exceed the given threshold, while
            // older releases only check that the package exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                pi!!.longVersionCode > 866607211L
            } else {
                pi != null
            }
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

        startActivity(
            if (installed) {
                Intent(Intent.ACTION_VIEW, Uri.parse(appUrl))
            } else {
                Intent(Intent.ACTION_VIEW, Uri.parse(webFallbackUrl))
            }
        )
    }

    suspend fun openAlexaApp() {
        // Tạo random code cho state
        val code = AppUtils.randomInt(999999, 111111).toString()

        val response = ApiHolder.apiClient
            .postForResult(
                "/v1/alexa-skill-get",
                RequestJsonObject()
                    .add("redirectUrl", "https://apps.smarthome-links.example/home/")
                    .add("state", code),
                AlexaServiceBean::class.java
            )

        withContext(Dispatchers.Main) {
            // The loading dialog is dismissed whatever the response, before success is checked.
            loading.dismiss()
            if (!response.success) {
                showNotifyDialog(response.message)
                return@withContext
            }

            // Lưu code của state
            SharedPrefs.put("alexa-request-code", code)
            openAlexaOrFallback(response.data.alexaAppUrl!!, response.data.lwaFallbackUrl!!)
        }
    }
}
