/*
 * Shows the linked-Alexa screen and lets the user unlink it. The unlink button ends in
 * onUnlinkClick, which runs unlinkAlexa. If no access token exists, unlinkAlexa opens the Alexa
 * skill page and sets a flag. Otherwise it calls the unlink service and finishes with RESULT_OK,
 * or shows the error. Once the flag is set, each later resume closes every activity except
 * MainActivity.
 */
package com.elrifen.home.ui.me

import com.elrifen.home.R
import com.elrifen.home.base.BaseTaskActivity
import com.elrifen.home.ui.homepage.MainActivity
import com.elrifen.jni.async.SessionApplication
import com.elrifen.jni.binding2.ActionClickListener
import com.elrifen.jni.databinding.ActivityAlexaLinkedBinding
import com.elrifen.jni.helpers.ApiHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AlexaLinkedView : BaseThirdPartyServiceView() {
    companion object {
        const val REQUEST_CODE = 0

        /**
         * Static entry point that only forwards to the private unlinkAlexa.
         */
        @JvmStatic
        fun onUnlinkClick(view: AlexaLinkedView) = view.unlinkAlexa()
    }

    private val binding by lazy(LazyThreadSafetyMode.NONE) { ActivityAlexaLinkedBinding.inflate(layoutInflater) }
    /**
     * Set only on the no-token path, and never cleared. This makes onResumeWork act when the user
     * returns from the Alexa page.
     */
    private var needsHomeRedirect = false

    private fun unlinkAlexa() {
        BaseTaskActivity.runTaskMain(this) {
            // The token is read on the IO dispatcher. A null or an empty result takes the same
            // branch.
            val token = withContext(Dispatchers.IO) { getAlexaAccessToken() }
            if (token.isNullOrEmpty()) {
                // No access token available: open the skill page instead of unlinking here
                openAlexaOrFallback(
                    "https://alexa.amazon.com/spa/index.html#skills/dp/amzn1.ask.skill.YOUR_SKILL_ID",
                    "https://www.amazon.com/dp/amzn1.ask.skill.YOUR_SKILL_ID"
                )
                needsHomeRedirect = true
                return@runTaskMain
            }
            loading.show()
            val resp = withContext(Dispatchers.IO) { ApiHolder.alexaLinkService.unlinkAlexa(token) }
            loading.dismiss()
            // A successful call can still fail. Only a null errorDescription counts as unlinked;
            // any text in it is shown to the user.
            if (resp.success) {
                val amazonError = resp.data?.errorDescription
                if (amazonError == null) {
                    setResult(RESULT_OK)
                    finish()
                } else {
                    showNotifyDialog(amazonError)
                }
            } else {
                showNotifyDialog(resp.message)
            }
        }
    }

    override fun initViews() {
        setContentView(binding.root)
        setSupportActionBar(binding.toolbarMain.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        binding.toolbarMain.title.setText(R.string.third_service_alexa_success_title)
        // 2 = ActionClickListener.ACTION_ALEXA_UNLINK_CONFIRM: asks first, then onUnlinkClick
        binding.btnAlexaUnlink.setOnClickListener(ActionClickListener(this, 2))
    }

    override fun onResumeWork() {
        if (needsHomeRedirect) SessionApplication.finishActivitiesExcept(MainActivity::class.java)
    }
}
