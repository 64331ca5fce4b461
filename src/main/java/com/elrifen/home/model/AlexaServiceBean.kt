package com.elrifen.home.model

/**
 * Reply of /v1/alexa-skill-get: where to start account linking, in the Alexa app or on the web.
 */
data class AlexaServiceBean(
    val alexaAppUrl: String?,
    val lwaFallbackUrl: String?
)
