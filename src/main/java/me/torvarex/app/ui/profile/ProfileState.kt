/*
 * Immutable profile state: only the nullable userInfo must be given, and every other field
 * defaults to zero or an empty value.
 */
package me.torvarex.app.ui.profile

import me.torvarex.app.network.entity.UserInfo

data class ProfileState(
    val userInfo: UserInfo?,
    val userInfoCompletionLevel: Float = 0f,
    val currentSelectedGroupName: String = "",
    val selectedTags: List<UserInfo.UserTab> = emptyList(),
    val tagsMap: Map<String, List<UserInfo.UserTab>> = emptyMap(),
)
