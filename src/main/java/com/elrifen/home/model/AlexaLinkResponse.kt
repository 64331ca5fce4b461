/*
 * Models a JSON link-status reply; both helpers compare status strings exactly, so case or
 * spelling differences read as false.
 */
package com.elrifen.home.model

import com.google.gson.annotations.SerializedName

data class AlexaLinkResponse(
    @SerializedName("message")
    val errorDescription: String?,
    val status: String?,
    val accountLink: AlexaAccountLink?
) {
    data class AlexaAccountLink(
        val status: String
    )

    fun isEnabled(): Boolean = status == "ENABLED"

    /**
     * Also false when accountLink is null.
     */
    fun isLinked(): Boolean = accountLink?.status == "LINKED"
}
