/*
 * Models a token reply whose snake_case JSON keys are mapped by SerializedName; every field is
 * nullable.
 */
package com.elrifen.home.model

import com.google.gson.annotations.SerializedName

data class AlexaTokenResponse(
    @SerializedName("error_description")
    val errorDescription: String?,
    @SerializedName("access_token")
    val accessToken: String?,
    @SerializedName("expires_in")
    val expiresIn: Long?,
    @SerializedName("refresh_token")
    val refreshToken: String?,
)
