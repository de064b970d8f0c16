/*
 * Saves fetched user info locally, then posts a sticky update event.
 */
package me.torvarex.app.ui.home

import me.torvarex.app.bus.AppBus
import me.torvarex.app.bus.events.UpdateUserInfoEvent
import me.torvarex.app.network.entity.UserInfo
import me.torvarex.app.utils.KVUtils

class UserInfoCollector {
    suspend operator fun invoke(info: UserInfo) {
        KVUtils.saveUserInfo(info)
        // Sent after saving; the event itself carries no user data.
        AppBus.postSticky(UpdateUserInfoEvent())
    }
}
