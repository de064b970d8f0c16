/*
 * Data holder of five nullable string fields, each defaulting to empty.
 */
package me.torvarex.app.network.entity

data class ConfigBean(
    val expand: String? = "",
    val sysContent: String? = "",
    val sysKey: String? = "",
    val sysName: String? = "",
    val sysRemark: String? = ""
)
