/*
 * Holds the fields for a signed OSS upload, each defaulting to an empty string.
 */
package me.torvarex.app.network.entity

import com.google.gson.annotations.SerializedName

data class OssSignatureBean(
    val host: String = "",
    val policy: String = "",
    @SerializedName("security_token") val token: String = "",
    val signature: String = "",
    val version: String = "",
    @SerializedName("x_oss_credential") val credential: String = "",
    @SerializedName("x_oss_date") val date: String = "",
    val key: String = "",
    val relativePath: String = ""
)
