/*
 * Holds a request ID, upload address, upload auth and video ID; each nullable field defaults to an
 * empty string.
 */
package me.torvarex.app.network.entity

data class UploadVideoInfo(
    val requestId: String? = "",
    val uploadAddress: String? = "",
    val uploadAuth: String? = "",
    val videoId: String? = ""
)
