/*
 * City record with code, name, string coordinates, pid and districts, all defaulting empty.
 */
package me.torvarex.app.network.entity

data class City(
    val childList: List<District> = listOf(),
    val code: String = "",
    val latitude: String? = "",
    val longitude: String? = "",
    val name: String = "",
    val pid: String = ""
)
