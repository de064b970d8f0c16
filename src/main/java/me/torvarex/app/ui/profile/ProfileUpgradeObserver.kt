/*
 * Reacts to profile upgrade events collected from a flow. When the code is 200, it saves the
 * current user info locally, asks the view model to fetch base info again, and then shows a
 * success toast. Any other code is ignored.
 */
package me.torvarex.app.ui.profile

import kotlinx.coroutines.flow.FlowCollector
import me.torvarex.app.R
import me.torvarex.app.common.ext.singleToast
import me.torvarex.app.ui.base.EventMessage
import me.torvarex.app.utils.KVUtils

internal class ProfileUpgradeObserver(private val activity: ProfileEditActivity) : FlowCollector<EventMessage> {
    override suspend fun emit(value: EventMessage) {
        if (value.code == 200) {
            KVUtils.saveUserInfo(activity.mViewModel.profileState.value.userInfo)
            activity.mViewModel.fetchUserBaseInfo()
            singleToast(R.string.profile_upgrade_success)
        }
    }
}
