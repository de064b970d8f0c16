/*
 * Holds the edit-profile screen state and saves profile changes to the server. One profileState
 * flow is seeded from locally stored user info and updated by the fetch methods. updateUserInfo
 * compares that state with lastUserInfo so that it sends only the fields that changed. After a
 * successful save, lastUserInfo is read again from KVUtils, and the next comparison starts from
 * that value. The avatar upload and the bundled address asset are handled separately, as suspend
 * functions.
 */
package me.torvarex.app.ui.profile

import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ResourceUtils
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import me.torvarex.app.api.ApiService
import me.torvarex.app.common.ext.netErrorToast
import me.torvarex.app.gallery.bean.LocalMedia
import me.torvarex.app.network.asResult
import me.torvarex.app.network.entity.AddressBean
import me.torvarex.app.network.entity.TagGroup
import me.torvarex.app.network.entity.UploadFileRetBean
import me.torvarex.app.network.entity.UserBaseInfo
import me.torvarex.app.network.entity.UserInfo
import me.torvarex.app.ui.base.BaseViewModel
import me.torvarex.app.ui.base.EventMessage
import me.torvarex.app.utils.KVUtils
import me.torvarex.app.utils.UploadMediaHelper

@HiltViewModel
class EditProfileViewModel @Inject constructor(private val api: ApiService) : BaseViewModel() {

    /**
     * Created once when the view model is built; every change goes through update with copy, so
     * collectors see each new state.
     */
    val profileState = MutableStateFlow(ProfileState(userInfo = KVUtils.getUserInfo()))

    // Sends only the fields that differ from the last saved user info
    fun updateUserInfo(isGuidePage: Boolean = false) {
        val map = mutableMapOf<String, Any?>()
        // Always sent, so the request is made even when no profile field differs.
        map["isGuidePage"] = isGuidePage
        if (lastUserInfo?.nickname != profileState.value.userInfo?.nickname) {
            map["nickname"] = profileState.value.userInfo?.nickname
        }
        if (lastUserInfo?.avatar != profileState.value.userInfo?.avatar) {
            map["avatar"] = profileState.value.userInfo?.avatar
        }
        if (lastUserInfo?.birthday != profileState.value.userInfo?.birthday) {
            map["birthday"] = profileState.value.userInfo?.birthday
        }
        if (lastUserInfo?.signatureDescription != profileState.value.userInfo?.signatureDescription) {
            map["signatureDescription"] = profileState.value.userInfo?.signatureDescription
        }
        if (lastUserInfo?.genderType != profileState.value.userInfo?.genderType) {
            map["genderType"] = profileState.value.userInfo?.genderType
        }
        if (lastUserInfo?.provinceCode != profileState.value.userInfo?.provinceCode) {
            map["provinceCode"] = profileState.value.userInfo?.provinceCode
        }
        if (lastUserInfo?.districtCode != profileState.value.userInfo?.districtCode) {
            map["districtCode"] = profileState.value.userInfo?.districtCode
        }
        if (lastUserInfo?.cityCode != profileState.value.userInfo?.cityCode) {
            map["cityCode"] = profileState.value.userInfo?.cityCode
        }
        // Tags are compared as ordered arrays of codes, and a null code becomes an empty string.
        // The order [a,b] against [b,a] counts as a change, while two null tag lists count as
        // equal.
        val last = lastUserInfo?.userTab?.map { it.tabCode ?: "" }?.toTypedArray()
        val cur = profileState.value.userInfo?.userTab?.map { it.tabCode ?: "" }?.toTypedArray()
        if (!last.contentEquals(cur)) {
            map["tabCodes"] =
                profileState.value.userInfo?.userTab?.map { it.tabCode ?: "" }?.toTypedArray()
        }
        // The loading state is bound to this request. Success emits 200 and moves the comparison
        // baseline. Failure emits -1 and shows a toast, and the baseline stays as it was.
        api.updateUserInfo(map).asResult(viewModelScope).bindLoading(this.loadingState).collect {
            onSuccess = {
                msgEvent.emit(EventMessage(200))
                lastUserInfo = KVUtils.getUserInfo()
            }
            onError = { code, message ->
                msgEvent.emit(EventMessage(-1))
                netErrorToast(code, message)
            }
        }
    }

    /**
     * This is the comparison baseline, read from KVUtils when the view model is built, just like
     * profileState.
     */
    var lastUserInfo = KVUtils.getUserInfo()

    fun fetchUserBaseInfo() {
        api.getUserBaseInfo().asResult(viewModelScope).collect {
            // fillDegree is divided by 100, so 75 becomes 0.75. A null value leaves the state
            // unchanged.
            onSuccess { info: UserBaseInfo ->
                info.fillDegree?.toFloat()?.let { fillDegree ->
                    profileState.update { state ->
                        state.copy(
                            userInfoCompletionLevel = fillDegree / 100
                        )
                    }
                }
            }
        }
    }

    fun fetchTagsGroup() {
        api.getTabList().asResult(viewModelScope).bindLoading(this.loadingState).collect {
            onSuccess { list: List<TagGroup>? ->
                val tagGroups = mutableMapOf<String, List<UserInfo.UserTab>>()
                // A null group name is stored under an empty-string key. A group that repeats a
                // name replaces the earlier one. The map keeps insertion order, so the first key
                // belongs to the first group in the response.
                list?.forEach { tagGroup ->
                    tagGroups[tagGroup.tabGroupName ?: ""] = tagGroup.tabList ?: emptyList()
                }
                // If the list is null or empty, the method returns without touching the state.
                val first = tagGroups.keys.firstOrNull() ?: return@onSuccess
                val tabGroupName = tagGroups[first] ?: emptyList()
                profileState.update { state ->
                    state.copy(
                        currentSelectedGroupName = first,
                        selectedTags = tabGroupName,
                        tagsMap = tagGroups,
                    )
                }
            }
        }
    }

    suspend fun uploadAvatar(localMedia: LocalMedia?): UploadFileRetBean? {
        // Returns null when the media, its path, or a blank path is given; otherwise the upload is
        // handed to UploadMediaHelper.
        localMedia?.availablePath?.let {
            if (it.isNotBlank()) return UploadMediaHelper.uploadFileOss(localMedia, viewModelScope)
        }
        return null
    }

    suspend fun parseAddressJson(): Map<String, AddressBean> =
        withContext(Dispatchers.IO) {
            val jsonStr = ResourceUtils.readAssets2String("address.json")
            // The non-null assertion throws if parsing yields null. associateBy keeps the last
            // entry when two entries share a name.
            GsonUtils.fromJson<List<AddressBean>>(
                jsonStr,
                GsonUtils.getListType(AddressBean::class.java)
            )!!.associateBy { it.name }
        }
}
