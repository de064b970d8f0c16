/*
 * Renders an editable user profile in Compose from the view model's profileState, and routes each
 * tap back into navigation, dialogs or state updates. initContentView requests the base info,
 * turns profileState into Compose state, and draws an avatar, an optional completion bar and three
 * cards of label/value rows. Taps go through a ProfileEditActions bundle: nickname, avatar,
 * signature and tags open ProfileNav pages via NavTask. Birthday and gender open dialogs that
 * write a copied UserInfo into profileState and then call updateUserInfo; region runs
 * RegionAddressLoader in a coroutine. startObserve forwards view-model messages to
 * ProfileUpgradeObserver and reloads stored info on UpdateUserInfoEvent.
 */
package me.torvarex.app.ui.profile

import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import com.blankj.utilcode.util.TimeUtils
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.update
import me.torvarex.app.R
import me.torvarex.app.bus.AppBus
import me.torvarex.app.bus.events.UpdateUserInfoEvent
import me.torvarex.app.bus.observeEventCore
import me.torvarex.app.common.ext.launch
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.common.ext.toZodiacSign
import me.torvarex.app.navigation.proxy.NavTask
import me.torvarex.app.navigation.ProfileNav
import me.torvarex.app.network.entity.UserInfo
import me.torvarex.app.ui.base.BaseActivity
import me.torvarex.app.ui.common.components.AppScreen
import me.torvarex.app.ui.common.components.CircleAvatar
import me.torvarex.app.ui.common.components.RoundedGradientProgressBar
import me.torvarex.app.ui.common.components.defaultAvatarPlaceHolder
import me.torvarex.app.ui.dialog.BirthdayChooseDialog
import me.torvarex.app.ui.dialog.ChooseGenderDialog
import me.torvarex.app.utils.KVUtils

@AndroidEntryPoint
class ProfileEditActivity : Hilt_ProfileEditActivity<EditProfileViewModel>() {
    /**
     * viewModels() creates the model lazily, scoped to this activity, so it and its profileState
     * survive a configuration change.
     */
    public override val mViewModel: EditProfileViewModel by viewModels()

    override fun initContentView() {
        // The fetch starts before setContent. Until data arrives, the screen draws whatever
        // profileState already holds, and a null userInfo is replaced by an empty UserInfo().
        mViewModel.fetchUserBaseInfo()

        setContent {
            // The State object itself is kept because RegionAddressLoader needs it. Delegating
            // state to it means every read, including one inside a click lambda run later, returns
            // the current value rather than a snapshot from composition.
            val profileState = mViewModel.profileState.collectAsState()
            val state by profileState
            AppScreen(
                title = "修改资料",
                onBackClick = { finish() }
            ) { innerPadding ->
                ProfileEditScreen(
                    modifier = Modifier.padding(innerPadding),
                    info = state.userInfo ?: UserInfo(),
                    completionLevel = state.userInfoCompletionLevel,
                    actions = ProfileEditActions(
                        userHeadClick = {
                            NavTask(ProfileNav::class.java).context(this@ProfileEditActivity).create().avatar()
                        },
                        nameClick = {
                            NavTask(ProfileNav::class.java).context(this@ProfileEditActivity).create().nickname()
                        },
                        birthdayClick = {
                            BirthdayChooseDialog(
                                this@ProfileEditActivity,
                                state.userInfo?.birthday ?: "1995-01-01"
                            ) { birthday ->
                                val constellation = birthday.toZodiacSign()
                                // Birthday and zodiac sign are copied in together, so the birthday
                                // row and the sign shown beside it never disagree; for example, a
                                // picked "2000-01-01" carries its derived constellation along.
                                val info =
                                    state.userInfo?.copy(birthday = birthday, constellation = constellation)
                                // Writing the state first redraws the screen at once.
                                // updateUserInfo is called only after the new value is already in
                                // profileState.
                                mViewModel.profileState.update { it.copy(userInfo = info) }
                                mViewModel.updateUserInfo()
                            }.showPopupWindow()
                        },
                        signatureClick = {
                            NavTask(ProfileNav::class.java).context(this@ProfileEditActivity).create().signature()
                        },
                        tagClick = {
                            NavTask(ProfileNav::class.java).context(this@ProfileEditActivity).create().tag()
                        },
                        regionClick = {
                            launch {
                                // The loader runs inside a coroutine and reads the state when a
                                // region is chosen.
                                RegionAddressLoader(this@ProfileEditActivity, profileState).loadRegions()
                            }
                        },
                        genderClick = {
                            ChooseGenderDialog(
                                this@ProfileEditActivity
                            ) { genderType ->
                                if (state.userInfo?.genderType == genderType.genderType) {
                                    // Picking the gender the user already has returns here, so
                                    // neither the state nor updateUserInfo is touched for a change
                                    // that changes nothing.
                                    return@ChooseGenderDialog
                                }
                                val genderInfo = state.userInfo?.copy(genderType = genderType.genderType)
                                mViewModel.profileState.update { it.copy(userInfo = genderInfo) }
                                mViewModel.updateUserInfo()
                            }.showPopupWindow()
                        }
                    )
                )
            }
        }
    }

    override fun startObserve() {
        // The base observers are started first, and this screen's own observers are added after
        // them.
        super.startObserve()
        launch {
            // Each message event from the view model is handed to a new ProfileUpgradeObserver
            // bound to this activity, inside the coroutine started by launch.
            mViewModel.msgEvent.collect { event ->
                ProfileUpgradeObserver(this@ProfileEditActivity).emit(event)
            }
        }

        // 监听用户信息更新的事件
        this.observeEventCore(
            UpdateUserInfoEvent::class.java,
            null,
            AppBus.EventMode.ONE_SHOT,
            Lifecycle.State.STARTED
        ) {
            // The handler runs under the ONE_SHOT mode and the STARTED state passed above. It
            // shows the copy stored in KVUtils immediately, requests fresh base info, and records
            // that same stored copy as lastUserInfo.
            mViewModel.profileState.update {
                it.copy(userInfo = KVUtils.getUserInfo())
            }
            mViewModel.fetchUserBaseInfo()
            mViewModel.lastUserInfo = KVUtils.getUserInfo()
        }
    }

    @Composable
    private fun ProfileEditScreen(
        modifier: Modifier = Modifier,
        info: UserInfo,
        completionLevel: Float,
        actions: ProfileEditActions
    ) {
        // The content can be taller than the screen, so the whole column scrolls, and
        // rememberScrollState keeps the offset across recompositions.
        val scrollState = rememberScrollState()
        Column(
            modifier = modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp)
                .verticalScroll(scrollState),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            SpacerV(24.dp)

            CircleAvatar(
                modifier = Modifier
                    .size(80.dp)
                    .noRippleClick {
                        // The action is nullable, so with an empty ProfileEditActions a tap on the
                        // avatar does nothing.
                        actions.userHeadClick?.invoke()
                    }, model = info.avatar,
                painter = defaultAvatarPlaceHolder(info.gender)
            )

            // The completion row appears only below 1f; at 1f (complete) it is left out entirely,
            // spacer included.
            if (completionLevel < 1f) {
                SpacerV(16.dp)

                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "资料完成度",
                        color = colorResource(id = R.color.color_000000),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium
                    )
                    // The bar receives the raw fraction, for example 0.75f for three quarters
                    // filled.
                    RoundedGradientProgressBar(modifier = Modifier.size(140.dp, 14.dp), progress = completionLevel)
                    // toInt truncates rather than rounds, so 0.75f shows "75%" and 0.999f shows
                    // "99%".
                    Text(
                        text = "${(completionLevel * 100).toInt()}%",
                        color = colorResource(id = R.color.color_000000),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }

            // 基础信息卡片
            SpacerV(24.dp)
            // The three cards are stacked with 10dp gaps, each a white rounded column of rows.
            NameAndBirthDay(info, actions)

            SpacerV(10.dp)
            SignatureAndTags(info, actions)

            SpacerV(10.dp)
            GenderAndRegion(info, actions)
        }
    }

    @Composable
    private fun NameAndBirthDay(info: UserInfo, actions: ProfileEditActions) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(colorResource(R.color.color_FFFFFF), RoundedCornerShape(16.dp))
                .padding(horizontal = 12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // A null nickname shows as an empty value, but the row stays tappable.
            ItemRow(label = "昵称", value = info.nickname ?: "", onClick = actions.nameClick)
            HorizontalDivider(
                Modifier.fillMaxWidth(),
                0.5.dp,
                colorResource(R.color.common_background)
            )
            // No onClick is passed, so the ID row draws no arrow and ignores taps.
            ItemRow(label = "用户ID", value = info.id ?: "")
            HorizontalDivider(
                Modifier.fillMaxWidth(),
                0.5.dp,
                colorResource(R.color.common_background)
            )
            // A missing birthday falls back to "1995-01-01", the same default the picker dialog
            // uses. It is reparsed as yyyy-MM-dd and reformatted, so "2000-01-01" becomes
            // "2000年1月1日" followed by a space and the constellation, if any.
            ItemRow(
                label = "生日",
                value = "${
                    TimeUtils.millis2String(
                        TimeUtils.string2Millis(info.birthday ?: "1995-01-01", "yyyy-MM-dd"),
                        "yyyy年M月d日"
                    )
                } ${
                    info.constellation ?: ""
                }",
                onClick = actions.birthdayClick
            )
        }
    }

    @Composable
    private fun SignatureAndTags(info: UserInfo, actions: ProfileEditActions) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(colorResource(R.color.color_FFFFFF), RoundedCornerShape(16.dp))
                .padding(horizontal = 12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // A null or blank signature shows the placeholder text in the grey colour; any real
            // signature is shown in black.
            ItemRow(
                label = "签名",
                value = (info.signatureDescription ?: "").let { if (it.isBlank()) "请输入签名" else it },
                contentColor = colorResource(id = if (info.signatureDescription.isNullOrBlank()) R.color.color_555555 else R.color.color_000000),
                onClick = actions.signatureClick
            )
            HorizontalDivider(
                Modifier.fillMaxWidth(),
                0.5.dp,
                colorResource(R.color.common_background)
            )
            // 标签展示（flow row）
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .sizeIn(minHeight = 56.dp)
                    .padding(vertical = 8.dp)
                    .noRippleClick { actions.tagClick?.invoke() },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The fixed 80dp width matches the label column in ItemRow, so the tag row lines
                // up with the other rows.
                Text(
                    text = "兴趣标签",
                    modifier = Modifier.width(80.dp),
                    color = colorResource(R.color.color_555555),
                    fontSize = 16.sp
                )

                // 标签 FlowRow
                FlowRow(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                    maxLines = 2
                ) {
                    // A null userTab draws no chips. Because maxLines is 2, chips that would wrap
                    // onto a third line are not shown.
                    info.userTab?.forEach { tab ->
                        Box(
                            modifier = Modifier
                                .height(24.dp)
                                .background(
                                    colorResource(R.color.color_000000),
                                    RoundedCornerShape(12.dp)
                                )
                                .padding(horizontal = 14.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = tab.tabName ?: "",
                                color = colorResource(R.color.color_FFFFFF),
                                fontSize = 12.sp
                            )
                        }
                    }
                }
                // Right arrow
                Box(
                    modifier = Modifier.size(30.dp),
                    contentAlignment = Alignment.CenterEnd
                ) {
                    // The arrow here is always drawn, whereas ItemRow draws one only when it has a
                    // click handler.
                    Image(
                        painter = painterResource(id = R.mipmap.ic_right_arrow_small),
                        contentDescription = "",
                        modifier = Modifier.size(12.dp)
                    )
                }
            }
        }
    }

    @Composable
    private fun GenderAndRegion(info: UserInfo, actions: ProfileEditActions) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(colorResource(R.color.color_FFFFFF), RoundedCornerShape(16.dp))
                .padding(horizontal = 12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Both values are recomputed only when a UserInfo that is not equal to the previous
            // one arrives, not on every recomposition.
            val gender = remember(info) { info.gender.display }
            val region = remember(info) { info.displayAddress }
            ItemRow(label = "性别", value = gender, onClick = actions.genderClick)
            HorizontalDivider(
                Modifier.fillMaxWidth(),
                0.5.dp,
                colorResource(R.color.common_background)
            )
            // The two region parts are joined with no separator, each null part becoming empty;
            // the preview's ("Province", "City") would show "ProvinceCity" if displayAddress
            // returns those names.
            ItemRow(
                label = "地区",
                value = "${region.first ?: ""}${region.second ?: ""}",
                onClick = actions.regionClick
            )

        }
    }

    /**
     * Draws one label/value row at least 56dp high. The whole row is the tap target, and the arrow
     * signals whether that tap does anything.
     */
    @Composable
    private fun ItemRow(
        modifier: Modifier = Modifier,
        label: String,
        value: String,
        contentColor: Color = colorResource(id = R.color.color_000000),
        onClick: (() -> Unit)? = null
    ) {
        Row(
            modifier = modifier
                .fillMaxWidth()
                .heightIn(min = 56.dp)
                .noRippleClick {
                    onClick?.invoke()
                },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = label,
                modifier = Modifier.width(80.dp),
                color = colorResource(R.color.color_555555),
                fontSize = 16.sp
            )
            // The value takes all the width left after the 80dp label and the optional 30dp arrow
            // box, and is cut with an ellipsis after two lines.
            Text(
                text = value,
                modifier = Modifier.weight(1f),
                color = contentColor,
                fontSize = 16.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
            // The arrow is tied to the presence of a handler, so read-only rows like the user ID
            // look different from editable ones.
            if (onClick != null) {
                Box(
                    modifier = Modifier.size(30.dp),
                    contentAlignment = Alignment.CenterEnd
                ) {
                    Image(
                        painter = painterResource(id = R.mipmap.ic_right_arrow_small),
                        contentDescription = "",
                        modifier = Modifier.size(12.dp)
                    )
                }
            }
        }
    }

    @Composable
    @PreviewLightDark
    fun ProfileEditScreenPreview() {
        // The sample uses completionLevel 0.75f, so the preview shows the completion row with
        // "75%". The default ProfileEditActions() supplies the handlers.
        ProfileEditScreen(
            info = UserInfo(
                birthday = "2000-01-01",
                cityName = "City",
                genderType = 1,
                id = "12345",
                nickname = "John Doe",
                provinceName = "Province",
                signatureDescription = "This is my signature.",
            ),
            completionLevel = 0.75f,
            actions = ProfileEditActions()
        )
    }
}
