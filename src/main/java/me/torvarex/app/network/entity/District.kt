/*
 * Only latitude and longitude are nullable; every field defaults to empty.
 */
package me.torvarex.app.network.entity

data class District(
    val childList: List<String> = listOf(),
    val code: String = "",
    val latitude: String? = "",
    val longitude: String? = "",
    val name: String = "",
    val pid: String = ""
)
