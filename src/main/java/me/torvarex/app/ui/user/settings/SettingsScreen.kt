/*
 * Renders the user settings page: a white card with one row per AppSettings entry, a separate
 * account-deletion card, and a logout button pinned to the bottom, all inside AppScreen, whose
 * back action finishes the hosting Activity. Each settings row is drawn by SettingItem, and a tap
 * hands its enum value to jump, which turns it into web navigation, an in-app page, cache clearing
 * or an external link. The verification label comes from the view model's userCenterInfo state.
 * Deletion and logout both go through CommonConfirmDialog and call logoutUser only on confirm.
 */
package me.torvarex.app.ui.user.settings

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil3.ImageLoader
import com.just.agentweb.AgentWebConfig
import kotlin.collections.forEachIndexed
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.common.ext.findActivity
import me.torvarex.app.common.ext.logoutUser
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.common.ext.singleToast
import me.torvarex.app.common.ext.singleToastDelay
import me.torvarex.app.deeplink.LinkOpener
import me.torvarex.app.navigation.UserCenterNav
import me.torvarex.app.navigation.WebNav
import me.torvarex.app.navigation.proxy.NavTask
import me.torvarex.app.ui.common.components.CommonConfirmBtn
import me.torvarex.app.ui.common.components.AppScreen
import me.torvarex.app.ui.dialog.CommonConfirmDialog
import me.torvarex.app.ui.user.UserCenterViewModel
import me.torvarex.app.utils.CacheUtils
import me.torvarex.app.utils.KVUtils
import me.torvarex.app.utils.OneKeyLoginHelper
import me.torvarex.app.utils.UrlBuilder

/**
 * The view model defaults to a Hilt-provided instance, so a caller can pass its own; the screen
 * reads only userCenterInfo from it.
 */
@Composable
fun SettingsScreen(model: UserCenterViewModel = hiltViewModel()) {
    val context = LocalContext.current
    // Collected with lifecycle awareness, so the AUTH label recomposes when userCenterInfo
    // changes; a null value leaves the label empty.
    val userCenterInfo = model.userCenterInfo.collectAsStateWithLifecycle()
    AppScreen(
        modifier = Modifier.fillMaxSize(),
        title = stringResource(R.string.settings),
        onBackClick = remember(context) {
            {
                // If findActivity returns null the back tap does nothing; remember keyed on
                // context keeps the same lambda across recompositions.
                context.findActivity()?.finish()
            }
        }
    ) { padding ->
        Box(modifier = Modifier
            .fillMaxSize()
            .padding(padding),
            contentAlignment = Alignment.TopStart
        ) {
            // The cards stack in this Column, while the logout button is aligned separately to the
            // bottom of the enclosing Box, so it stays pinned there however many rows sit above.
            Column {
                // Modifier order matters: the outer padding leaves a 16dp margin outside the
                // rounded white background, and the last padding insets the rows 12dp inside it.
                Column(
                    Modifier
                        .padding(horizontal = 16.dp)
                        .padding(top = 32.dp, )
                        .fillMaxWidth()
                        .background(colorResource(R.color.white), RoundedCornerShape(16.dp))
                        .padding(horizontal = 12.dp)
                ) {
                    // Rows follow AppSettings.entries declaration order, and jump decides what
                    // each one does. Only the AUTH row can get a description, and only when
                    // identityVerified is exactly true; null or false gives an empty string, so
                    // SettingItem shows the arrow instead.
                    AppSettings.entries.forEachIndexed { index, settings ->
                        SettingItem(
                            icon = settings.icon,
                            label = settings.title,
                            description = if (settings == AppSettings.AUTH) if (userCenterInfo.value?.identityVerified == true) "已认证" else "" else "",
                            onClick = remember(context, settings) { { jump(context, settings) } }
                        )
                        // Dividers go only between rows: with seven entries, for example, indices
                        // 0 to 5 each get one and index 6 gets none.
                        if (index != AppSettings.entries.lastIndex) {
                            HorizontalDivider(
                                thickness = 0.5.dp,
                                color = colorResource(R.color.divider_color))
                        }
                    }
                }
                SpacerV(10.dp)
                Box(
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .fillMaxWidth()
                        .background(colorResource(R.color.white), RoundedCornerShape(16.dp))
                        .padding(horizontal = 12.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The deletion row is not an AppSettings entry, so jump never sees it and it
                    // handles its own tap.
                    SettingItem(
                        icon = R.mipmap.ic_delete_account,
                        label = "注销账号",
                        onClick = remember(context) { {
                            // A new dialog is built on each tap and shown as a popup; confirming
                            // calls logoutUser and then a delayed toast, while cancelling does
                            // nothing.
                            CommonConfirmDialog(
                                context,
                                "是否注销账号？",
                                enableCancel = true,
                                confirmClick = {
                                    logoutUser()
                                    singleToastDelay("您的注销申请已提交")
                                }
                            ).showPopupWindow()
                        } }
                    )
                }
            }

            // Read here because stringResource is composable and must run during composition.
            val logoutLabel = stringResource(R.string.logout)
            CommonConfirmBtn(
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .padding(bottom = 30.dp)
                    .fillMaxWidth()
                    .height(52.dp)
                    .align(Alignment.BottomCenter),
                content = logoutLabel,
                onClick = remember(context) { {
                    // Runs on every tap before the dialog appears, so it is called even when the
                    // user then cancels.
                    OneKeyLoginHelper.accelerateLoginPage()
                    CommonConfirmDialog(
                        context,
                        "确认退出登录吗？",
                        enableCancel = true,
                        confirmClick = {
                            logoutUser()
                        }
                    ).showPopupWindow()
                } }
            )
        }
    }
}

/**
 * Lays out one 64dp row with the icon and label at the start and, at the end, either the
 * description text or a small right arrow, never both; noRippleClick makes the whole row the tap
 * target.
 */
@Composable
private fun SettingItem(
    icon: Int,
    label: String,
    description: String = "",
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(64.dp)
            .noRippleClick { onClick() },
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(icon),
                contentDescription = "",
                modifier = Modifier.size(24.dp),
            )
            SpacerH(12.dp)
            Text(
                text = label,
                color = colorResource(R.color.color_000000),
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ){
            // A non-empty description replaces the arrow, so the verified AUTH row shows its label
            // with no arrow.
            if (description.isNotEmpty()) {
                Text(
                    text = description,
                    color = Color(0xFF888888),
                    fontSize = 15.sp,
                )
            } else {
                Image(
                    painter = painterResource(R.mipmap.ic_right_arrow_small),
                    contentDescription = "",
                    modifier = Modifier.Companion.size(12.dp),
                )
            }
        }
    }
}

/**
 * Maps a settings entry to its action. Web destinations are built with UrlBuilder.dynamic plus a
 * path; PROTOCOL and PRIVACY also pass a localized title and a true flag to web, while ADDRESS and
 * AUTH pass only the URL.
 */
private fun jump(context: Context, appSettings: AppSettings) {
    when (appSettings) {
        AppSettings.ADDRESS -> {
            NavTask(WebNav::class.java).context(context).create()
                .web(UrlBuilder.dynamic()
                    .path("/subPackages/ld-customer-user/pages/myAddress/index").build())
        }
        AppSettings.AUTH -> {
            // Read from KVUtils when the row is tapped, not from the userCenterInfo state that
            // drives the row's label.
            val identityVerified = KVUtils.getUserInfo()?.identityVerified
            // Already verified users are not sent anywhere
            if (identityVerified == true) {
                // A missing user record or a null flag does not stop here and falls through to the
                // navigation below, the same as false.
                return
            }
            NavTask(WebNav::class.java)
                .context(context)
                .create()
                .web(
                    UrlBuilder.dynamic()
                        .path(if (identityVerified == true) "/subPackages/ld-customer-user/pages/authentication/middle"
                        else "/subPackages/ld-customer-user/pages/authentication/indexInput").build()
                )
        }
        // About opens a page through UserCenterNav rather than a web URL.
        AppSettings.ABOUT -> NavTask(UserCenterNav::class.java).context(context).create().about()
        AppSettings.PROTOCOL -> {
            NavTask(WebNav::class.java)
                .context(context)
                .create()
                .web(
                    UrlBuilder.dynamic()
                        .path("/subPackages/ld-customer-user/pages/agreement/user").build(),
                    context.getString(R.string.label_user_protocol),
                    true
                )
        }
        AppSettings.PRIVACY -> {
            NavTask(WebNav::class.java)
                .context(context)
                .create()
                .web(
                    UrlBuilder.dynamic()
                        .path("/subPackages/ld-customer-user/pages/agreement/privacy").build(),
                    context.getString(R.string.label_privacy_protocol),
                    true
                )
        }
        AppSettings.CLEAR -> {
            // Clears three caches in turn: the app's cache files, Coil's disk cache through a new
            // ImageLoader for this context (skipped if diskCache is null), and AgentWeb's disk
            // cache; the toast shows once these calls return.
            CacheUtils.clearCacheFiles()
            ImageLoader(context).diskCache?.clear()
            AgentWebConfig.clearDiskCache(context)
            singleToast("清理完成")
        }
        AppSettings.CUSTOMER_SERVICE -> {
            // Hands a custom-scheme link and a JSON payload to LinkOpener; the slashes in the
            // payload's path are escaped, which a JSON parser reads back as plain slashes.
            LinkOpener.openLink(context, "LD://Pay/PushWxMiniProgram",
                "{\n    \"path\" : \"\\/subPackages\\/ld-customer-user\\/pages\\/landCustom\\/index\",\n    \"miniProgramType\" : 2,\n    \"userName\" : \"YOUR_MINI_PROGRAM_ID\"\n}")
        }
    }
}
