/*
 * Carries one client configuration entry; all five nullable fields default to empty strings.
 */
package me.torvarex.app.network.entity

data class VersionConfigBean(
    val clientType: String? = "",
    val configContent: String? = "",
    val configName: String? = "",
    val configVersion: String? = "",
    val downUrl: String? = ""
)
