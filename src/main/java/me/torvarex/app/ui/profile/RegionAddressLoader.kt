/*
 * Parses the region list through the view model and shows a region picker. A picked region's
 * province, city and district codes and names are copied into the shown user info, which is then
 * written into the view model state before the update call. An exception from parsing shows a
 * toast instead of the picker.
 */
package me.torvarex.app.ui.profile

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.update
import me.torvarex.app.common.ext.singleToast
import me.torvarex.app.ui.dialog.RegionChooseDialog

internal class RegionAddressLoader(
    private val activity: ProfileEditActivity,
    private val profileStateDelegate: State<ProfileState>
) {
    suspend fun loadRegions() {
        runCatching { activity.mViewModel.parseAddressJson() }
            .onSuccess { regions ->
                RegionChooseDialog(activity, regions) { region ->
                    // Region is applied to the user info shown on screen, then saved
                    val userInfo = profileStateDelegate.value.userInfo?.copy(
                        cityCode = region.cityCode,
                        cityName = region.cityName,
                        districtCode = region.districtCode,
                        districtName = region.districtName,
                        provinceCode = region.provinceCode,
                        provinceName = region.provinceName
                    )
                    // If the shown state holds no user info, the safe-call copy yields null, so
                    // the state's userInfo becomes null before the update.
                    activity.mViewModel.profileState.update { it.copy(userInfo = userInfo) }
                    activity.mViewModel.updateUserInfo()
                }.showPopupWindow()
            }.onFailure {
                singleToast("获取地址失败")
            }
    }
}
