package com.elrifen.home.model

/**
 * Reply of /v1/alexa-skill-enable: the skill status after the authorization code was handed
 * over, and the Alexa refresh token kept for later link checks.
 */
data class AlexaEnableBean(
    val status: String?,
    val refreshToken: String?
) {
    /**
     * Same exact match as AlexaLinkResponse, so a null status counts as not enabled.
     */
    fun isEnabled(): Boolean = status == "ENABLED"
}
