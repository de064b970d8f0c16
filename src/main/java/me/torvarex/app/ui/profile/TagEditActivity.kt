/*
 * Lets the user edit their profile tags. It snapshots the saved tab codes at start, lists the
 * current tags with delete chips, and offers a lower panel of tag groups from tagsMap whose tags
 * can be tapped to add. Every edit goes through profileState.update, which copies userInfo with a
 * new userTab list, so the stored user info stays unchanged until the server confirms. Confirm
 * calls updateUserInfo, and startObserve waits for a msgEvent with code 200 to save the edited
 * userInfo, post UpdateUserInfoEvent, show a toast and finish.
 */
package me.torvarex.app.ui.profile

import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.update
import me.torvarex.app.R
import me.torvarex.app.bus.AppBus
import me.torvarex.app.bus.events.UpdateUserInfoEvent
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.common.ext.launch
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.common.ext.singleToast
import me.torvarex.app.network.entity.UserInfo
import me.torvarex.app.ui.common.components.AppScreen
import me.torvarex.app.ui.common.components.CommonConfirmBtn
import me.torvarex.app.ui.common.components.CommonTopBg
import me.torvarex.app.utils.KVUtils

/**
 * Hilt injects EditProfileViewModel through the generated base class, which also supplies
 * initContentView, startObserve and launch.
 */
@AndroidEntryPoint
class TagEditActivity : Hilt_TagEditActivity<EditProfileViewModel>() {
    override val mViewModel: EditProfileViewModel by viewModels()

    override fun initContentView() {
        // Baseline for the confirm button. Tags with a null tabCode are dropped, and the whole
        // value is null when no user info is stored.
        val oldTabCodeList: List<String>? = KVUtils.getUserInfo()?.userTab?.mapNotNull {
            it.tabCode
        }

        setContent {
            // Reading uiState.value inside composables and click lambdas means each
            // profileState.update recomposes the screen, and the handlers act on the latest state.
            val uiState = mViewModel.profileState.collectAsState()
            AppScreen(onBackClick = { finish() }, title = "修改标签") {
                Box(modifier = Modifier
                    .padding(it)
                    .fillMaxSize()) {
                    Column {
                        /**标签布局**/
                        Column(modifier = Modifier
                            .padding(horizontal = 16.dp)
                            .fillMaxWidth()
                            .weight(1f)) {
                            SpacerV(height = 24.dp)
                            Text(
                                text = "我的标签",
                                color = colorResource(id = R.color.color_000000),
                                fontSize = 16.sp,
                                fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold,
                            )
                            SpacerV(height = 16.dp)
                            FlowRow(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp),) {
                                // Every tag the user currently has is drawn as selected with a
                                // delete icon. If userInfo or userTab is null, this section is
                                // empty.
                                uiState.value.userInfo?.userTab?.forEach { mTab ->
                                    TagBox(
                                        tab = mTab,
                                        showDel = true,
                                        isSelected = true,
                                    ) {
                                        // Removes the tapped tag by equality on a fresh mutable
                                        // copy, so the list held in state is never changed in
                                        // place. If the same tag appears twice, only the first
                                        // copy is removed.
                                        val oldTags = uiState.value.userInfo?.userTab?.toMutableList()
                                        oldTags?.remove(it)
                                        val newUserInfo =  uiState.value.userInfo?.copy(userTab = oldTags)
                                        mViewModel.profileState.update {mState->
                                            mState.copy(
                                                userInfo = newUserInfo
                                            )
                                        }
                                    }
                                }
                            }
                        }

                        /**标签名称及确认**/
                        Box(modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .clip(RoundedCornerShape(16.dp))
                            .background(colorResource(id = R.color.color_FFFFFF))){
                            CommonTopBg()
                            Column(modifier = Modifier
                                .padding(start = 24.dp, top = 24.dp)
                                .fillMaxSize()) {
                                Row ( modifier = Modifier
                                    .padding(end = 16.dp)
                                    .horizontalScroll(rememberScrollState()),
                                    horizontalArrangement = Arrangement.spacedBy(24.dp),
                                    verticalAlignment = Alignment.CenterVertically){
                                    // Group names appear in tagsMap key order and scroll sideways
                                    // when they overflow the width.
                                    uiState.value.tagsMap.keys.forEach { key->
                                        Text(
                                            text = key,modifier = Modifier.noRippleClick {
                                                // Tapping a group copies its tag list into
                                                // selectedTags, which the lower FlowRow renders. A
                                                // key with no entry yields an empty list.
                                                val selectedTags = uiState.value.tagsMap[key] ?: emptyList()
                                                mViewModel.profileState.update {mUiState ->
                                                    mUiState.copy(
                                                        currentSelectedGroupName = key,
                                                        selectedTags = selectedTags
                                                    )
                                                }
                                            },
                                            color = colorResource(
                                                id = if (key == uiState.value.currentSelectedGroupName) {
                                                    // The group whose name equals
                                                    // currentSelectedGroupName is drawn darker and
                                                    // SemiBold. All other groups use the lighter colour
                                                    // and normal weight.
                                                    R.color.color_000000
                                                } else {
                                                    R.color.color_555555
                                                }
                                            ),
                                            fontSize = 16.sp,
                                            fontWeight = if (key == uiState.value.currentSelectedGroupName) {
                                                FontWeight.SemiBold
                                            } else FontWeight.Normal
                                        )
                                    }
                                }
                                SpacerV(height = 27.dp)
                                FlowRow(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                                    // A candidate is drawn as selected when its tabCode is already
                                    // among the user's tags. Null codes in the user's list become
                                    // empty strings, so a candidate with a null tabCode never
                                    // shows as selected.
                                    uiState.value.selectedTags.forEach { mTab->
                                        val unSelected = uiState.value.userInfo?.userTab?.map {
                                            it.tabCode ?: ""
                                        }?.contains(mTab.tabCode)?:false
                                        TagBox(mTab, showDel =  false , isSelected = unSelected, ){
                                            // Tapping a tag the user already has (matched by
                                            // tabCode) does nothing, which prevents duplicates.
                                            val oldTags = uiState.value.userInfo?.userTab?.toMutableList()
                                            if (oldTags?.map {
                                                      it.tabCode
                                                }?.contains(mTab.tabCode) == true) return@TagBox
                                            // Limits the user to five tags. With 4 tags, a tap
                                            // adds the fifth; with 5, the toast is shown instead.
                                            // When userInfo is null, oldTags is null, so the add
                                            // is skipped and userInfo stays null.
                                            if ((oldTags?.size ?: 0) < 5){
                                                oldTags?.add(mTab)
                                                val newUserInfo =  uiState.value.userInfo?.copy(userTab = oldTags)
                                                mViewModel.profileState.update {mState->
                                                    mState.copy(
                                                        userInfo = newUserInfo
                                                    )
                                                }
                                            }else{
                                                singleToast("您选的标签太多了，先删除一个吧")
                                            }
                                        }
                                    }
                                }
                            }

                            //确认按钮
                            CommonConfirmBtn(modifier = Modifier
                                .padding(horizontal = 16.dp)
                                .padding(bottom = 12.dp)
                                .fillMaxWidth()
                                .height(48.dp)
                                .align(Alignment.BottomCenter),
                                content = "确认",
                                enable = oldTabCodeList?.toSet() != uiState.value.userInfo?.userTab?.map { it.tabCode }?.toSet()) {
                                // The button is enabled only when the set of tab codes differs
                                // from the starting snapshot. Reordering tags, or removing a tag
                                // and adding it back, leaves it disabled. The edited userInfo sits
                                // in profileState for updateUserInfo to send.
                                mViewModel.updateUserInfo()
                            }
                        }
                    }
                }
            }

        }
        // Runs after setContent, so the group row starts empty and fills in when the view model
        // updates tagsMap.
        mViewModel.fetchTagsGroup()
    }


    /**
     * Draws one tag chip. isSelected swaps between a dark background with light text and an
     * unselected background with grey text. The whole row is clickable and passes its own tab back
     * to onClick.
     */
    @Composable
    private fun TagBox(
        tab: UserInfo.UserTab,
        showDel: Boolean = false,
        isSelected: Boolean,
        onClick: (UserInfo.UserTab) -> Unit
    ) {
        Row(
            modifier = Modifier
                .background(
                    color = colorResource(id = if (isSelected) R.color.color_000000 else R.color.tag_unSelected),
                    shape = RoundedCornerShape(12.dp)
                )
                .padding(horizontal = 14.dp, vertical = 6.dp)
                .noRippleClick {
                    onClick(tab)
                },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A null tabName renders as an empty label rather than being skipped.
            Text(
                text = tab.tabName ?: "",
                color = colorResource(id = if (isSelected) R.color.color_FFFFFF else R.color.color_888888),
                fontSize = 14.sp
            )
            // Only chips in the user's own list show the delete icon. The icon has no click
            // handler of its own, so a tap anywhere on the chip triggers onClick.
            if (showDel) {
                SpacerH(width = 4.dp)
                Image(
                    painter = painterResource(id = R.mipmap.ic_profile_tag_del),
                    contentDescription = "",
                    modifier = Modifier.size(10.dp)
                )
            }
        }
    }

    /**
     * Calls super.startObserve() first so the base class observation still runs, then collects
     * msgEvent in a coroutine started by launch.
     */
    override fun startObserve() {
        super.startObserve()
        launch {
            mViewModel.msgEvent.collect {
                // Only code 200 is handled here. Any other code leaves the screen open with the
                // unsaved edits still in profileState.
                if (it.code == 200){
                    // Saves the edited userInfo from profileState, not the server reply, so the
                    // next time this screen opens its snapshot matches what was just confirmed.
                    KVUtils.saveUserInfo(mViewModel.profileState.value.userInfo)
                    // Saving happens before the one-shot UpdateUserInfoEvent is posted and before
                    // finish, so the stored info is already updated when the event goes out.
                    AppBus.postOneShot(UpdateUserInfoEvent())
                    singleToast(R.string.profile_upgrade_success)
                    finish()
                }
            }
        }
    }
}
