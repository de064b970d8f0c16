/*
 * A named location node with its code, parent id, optional string coordinates and nested child
 * cities.
 */
package me.torvarex.app.network.entity

data class AddressBean(
    val childList: List<City> = listOf(),
    val code: String = "",
    val latitude: String? = "",
    val longitude: String? = "",
    val name: String = "",
    val pid: String = ""
)
