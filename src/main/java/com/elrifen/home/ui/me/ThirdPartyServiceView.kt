/*
 * Shows whether an Alexa account is linked and lets the user start linking or open the linked
 * screen. initViews builds the toolbar, registers the result launcher and click listener,
 * subscribes to EventBus, then checks the link status on an IO task using the stored access token.
 * Linking progress arrives as start and end events that toggle the loading indicator and update
 * alexaLinked and the row text. The EventBus registration in initViews is paired with the
 * unregister in releaseResources.
 */
package com.elrifen.home.ui.me

import androidx.activity.result.ActivityResultLauncher
import com.elrifen.home.R
import com.elrifen.home.base.BaseTaskActivity
import com.elrifen.home.model.AlexaLinkResponse
import com.elrifen.jni.binding2.ActionClickListener
import com.elrifen.jni.contract.ServiceResultContract
import com.elrifen.jni.databinding.ActivityThirdPartyServicesBinding
import com.elrifen.jni.event.EvAlexaServiceEnd
import com.elrifen.jni.event.EvAlexaServiceStart
import com.elrifen.jni.helpers.ApiHolder
import com.elrifen.jni.util.SharedPrefs
import com.elrifen.jni.util.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.LazyThreadSafetyMode
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ThirdPartyServiceView : BaseThirdPartyServiceView() {

    /**
     * With NONE there is no synchronization; every getBinding call shown runs on the main thread,
     * either in initViews or inside withContext(Dispatchers.Main).
     */
    private val viewBinding: ActivityThirdPartyServicesBinding by lazy(LazyThreadSafetyMode.NONE) {
        ActivityThirdPartyServicesBinding.inflate(layoutInflater)
    }

    /**
     * Assigned in initViews; reading it before initViews runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var linkedViewLauncher: ActivityResultLauncher<Unit>
    @JvmField
    var alexaLinked = false

    fun getBinding(): ActivityThirdPartyServicesBinding = viewBinding

    override fun initViews() {
        setContentView(getBinding().root)
        setSupportActionBar(getBinding().toolbarMain.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        getBinding().toolbarMain.title.setText(R.string.me_third_party_services)

        // The launcher must be registered during view setup, before the activity starts; it opens
        // the linked screen, whose OK result means Alexa was unlinked.
        linkedViewLauncher = registerForActivityResult(ServiceResultContract()) { unlinked ->
            loading.dismiss()
            // When the contract reports false, the linked state and row text stay as they were.
            if (unlinked) {
                alexaLinked = false
                getBinding().viewServiceAlexa.setDescription(R.string.common_blank)
            }
        }

        // 4 = ActionClickListener.ACTION_ALEXA_LINK_CONFIRM: linked opens the linked screen,
        // otherwise it asks before doAlexaLink
        getBinding().viewServiceAlexa.setOnClickListener(ActionClickListener(this, 4))

        EventBus.getDefault().register(this)

        BaseTaskActivity.runTaskIO(this) {
            // A null or empty token skips the request, so alexaLinked stays false and the row
            // shows blank text.
            getAlexaAccessToken()?.also { token ->
                if (token.isNotEmpty()) {
                    withContext(Dispatchers.Main) {
                        loading.show()
                    }
                    val call = ApiHolder.alexaLinkService.getLinkStatus(token)
                    if (call.success) {
                        // A null response counts as not linked.
                        val response = call.data as AlexaLinkResponse?
                        // 检查Alexa是否已连接、已关联
                        alexaLinked = response?.isLinked() ?: false
                    } else {
                        // Only client errors clear the stored tokens: a 401 wipes all three
                        // entries, while a 503 keeps them for a later retry.
                        if (call.code in 400..499) {
                            // 删除本地token
                            SharedPrefs.put("alexa-refresh-token", "")
                            SharedPrefs.put("alexa-access-token", "")
                            SharedPrefs.put("alexa-access-token-expire", 0L)
                        }
                    }
                }
            }

            // Runs whether or not a request was made, so a loading indicator shown above is always
            // dismissed here.
            withContext(Dispatchers.Main) {
                loading.dismiss()
                getBinding().viewServiceAlexa.setDescription(
                    if (alexaLinked) R.string.third_service_alexa_linked else R.string.common_blank
                )
            }
        }
    }

    companion object {
        @JvmStatic
        fun doAlexaLink(view: ThirdPartyServiceView) {
            // Shown on the calling thread before openAlexaApp runs on the IO task.
            view.loading.show()
            BaseTaskActivity.runTaskIO(view) { view.openAlexaApp() }
        }
    }

    override fun releaseResources() {
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvAlexaServiceStart(event: EvAlexaServiceStart) {
        loading.show()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvAlexaServiceEnd(event: EvAlexaServiceEnd) {
        loading.dismiss()
        // On failure alexaLinked is left unchanged and the event's message becomes the dialog
        // body.
        if (event.success) {
            alexaLinked = true
            getBinding().viewServiceAlexa.setDescription(R.string.third_service_alexa_linked)
            showResDialog(
                R.string.third_service_alexa_success_title,
                R.string.third_service_alexa_success_info
            )
        } else {
            showTitledDialog(
                AppUtils.getString(R.string.third_service_alexa_error_title),
                event.message
            )
        }
    }
}
