/*
 * Groups UserInfo.UserTab entries under a code, name and type; every nullable field defaults to
 * empty.
 */
package me.torvarex.app.network.entity

data class TagGroup(
    val tabGroupCode: String? = "",
    val tabGroupName: String? = "",
    val tabGroupType: String? = "",
    val tabList: List<UserInfo.UserTab>? = emptyList()
)
