/*
 * Builds the Compose publish page, which draws a PublishState and passes the user's taps and text
 * edits on to PublishActions; it keeps no editable state of its own. PublishScreen wraps
 * everything in AppScreen. The top-bar button there calls onPublishContent, and the back arrow
 * finishes the host activity. The body stacks, from top to bottom, the media picker, the title
 * field, the content field, a row of operation buttons and the dynamic action column. The
 * action-column fields are copied into a DynamicActionColumnState that is rebuilt only when one of
 * its keyed inputs changes. Whether jointShareOrder is non-null switches the bar title, the title
 * hint and the content field's share-order mode together.
 */
package me.torvarex.app.ui.publish

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material3.LocalTextStyle

import me.torvarex.app.R
import me.torvarex.app.common.ext.findActivity
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.ui.common.components.AppScreen
import me.torvarex.app.ui.common.components.CommonConfirmBtn
import me.torvarex.app.ui.common.components.CommonTopBg
import me.torvarex.app.ui.publish.components.DynamicActionColumn
import me.torvarex.app.ui.publish.components.PublishContentTextField
import me.torvarex.app.ui.publish.components.PublishMediaContent
import me.torvarex.app.utils.KVUtils

// 最大添加媒体数
const val MAX_MEDIAS = 10

// 分离位置、需求服务、活动时间、活动人数、选择社团、选择商品的状态
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PublishScreen(state: PublishState, actions: PublishActions) {
    // The context is read here, during composition, because the onBackClick lambda runs later,
    // outside composition, where LocalContext cannot be read; if findActivity returns null, back
    // does nothing.
    val context = LocalContext.current
    val bottomActionsState = rememberActionColumnState(state)
    // The title is the fixed prefix plus one suffix. When jointShareOrder is non-null, the suffix
    // is the fixed share-order label. Otherwise it is the publish type's displayName.
    AppScreen(
        title = "发布"+
            if(state.jointShareOrder != null){
                "联营晒单"
            }else{
                // Reached only when jointShareOrder is null.
                state.publishType.displayName
            },
        contentColor = colorResource(R.color.color_FFFFFF),
        titleContainerColor = colorResource(R.color.transparent),
        showAction = true,
        actionContent = {
            CommonConfirmBtn(
                modifier = Modifier.size(60.dp, 32.dp),
                content = "发布",
                fontSize = 14.sp,
                onClick = { actions.onPublishContent() }
            )
        },
        onBackClick = {
            context.findActivity()?.finish()
        }
    ){paddingValues->
        Box(modifier = Modifier.fillMaxSize()) {
            // Drawn first inside the Box, so the Column below is painted over this background.
            CommonTopBg()
            // Only the top inset from paddingValues is applied. The content starts below the
            // transparent title bar, while the background above still fills the whole screen.
            Column(
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .padding(top = paddingValues.calculateTopPadding())
                    .fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                SpacerV(14.dp)
                PublishMediaContent(state.selectedMedias, actions)
                SpacerV(24.dp)
                // The third argument is the share-order flag, computed the same way as
                // isShareOrder for the content field below.
                TitleTextField(
                    state.title,
                    state.publishType,
                    state.jointShareOrder!=null,
                    actions
                )
                SpacerV(18.dp)
                PublishContentTextField(
                    publishType = state.publishType,
                    showAiContent = state.showAiContent,
                    content = state.content,
                    aiCreateContent = state.aiCreateContent,
                    aiCreateCount = state.aiCreateCount,
                    selectedTone = state.selectedTone,
                    selectedMotion = state.selectedMotion,
                    aiCreateRunning = state.aiCreateRunning,
                    isShareOrder = state.jointShareOrder!=null,
                    actions = actions
                )
                SpacerV(8.dp)
                // selectedMedias is passed so OperateGroup can hide the AI button when any item is
                // a video.
                OperateGroup(
                    state.selectedMedias,
                    state.showAiContent,
                    actions
                )
                // Takes the remembered DynamicActionColumnState, not PublishState, so the column
                // only sees a new object when a keyed field changes.
                DynamicActionColumn(bottomActionsState,actions)
            }
        }
    }
}

/**
 * Copies 13 PublishState fields into a DynamicActionColumnState. The remember keys list the same
 * 13 fields, and the state is rebuilt when any key differs from the previous composition. A new
 * constructor argument that is not also added as a key would keep its stale value.
 */
@Composable
private fun rememberActionColumnState(state: PublishState): DynamicActionColumnState {
    return remember(
        state.publishType,
        state.position,
        state.selectedServer,
        state.serverPrice,
        state.activityStartTime,
        state.visibleScope,
        state.selectedSociety,
        state.activityEndTime,
        state.activityPeopleLimit,
        state.isLimit,
        state.selectedGoods,
        state.fromH5,
        state.jointShareOrder

    ) {
        // jointShareOrder is passed under the parameter name shareOrder.
        DynamicActionColumnState(
            publishType = state.publishType,
            position = state.position,
            selectedServer = state.selectedServer,
            serverPrice = state.serverPrice,
            visibleScope = state.visibleScope,
            selectedSociety = state.selectedSociety,
            activityStartTime = state.activityStartTime,
            activityEndTime = state.activityEndTime,
            activityPeopleLimit = state.activityPeopleLimit,
            isLimit = state.isLimit,
            selectedGoods = state.selectedGoods,
            fromH5 = state.fromH5,
            shareOrder=state.jointShareOrder
        )
    }
}

/**
 * A single-line title input with a hint and a length counter. Each edit goes to onTitleChanged,
 * and the field shows only the title passed in, so typed text appears only once the caller's state
 * has been updated.
 */
@Composable
private fun TitleTextField(
    title: String,
    publishType: PublishType,
    isShareOrder:Boolean,
    actions: PublishActions
) {
    // This is the soft keyboard controller and may be null, so it is called with a safe call when
    // Done is pressed.
    val focusManager = LocalSoftwareKeyboardController.current
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the field all the row width left after the 12dp spacer and the counter,
        // and its height is fixed at 24dp.
        BasicTextField(
            value = title,
            onValueChange = { actions.onTitleChanged(it) },
            modifier = Modifier
                .weight(1f)
                .height(24.dp),
            textStyle = LocalTextStyle.current.copy(
                color = colorResource(R.color.color_000000),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
            ),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(
                onDone = {
                    focusManager?.hide()
                }
            ),
            singleLine = true,
            maxLines = 1,
            decorationBox = { innerTextField ->
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.CenterStart) {
                    // The hint is drawn only while the title is empty. It sits in the same Box as
                    // innerTextField, so the cursor shows over it.
                    if (title.isEmpty()) {
                        // The when is used as a value, so it must cover every PublishType; a new
                        // type needs its own hint branch here.
                        val hint = when (publishType) {
                            PublishType.GENERAL -> stringResource(R.string.publish_normal_title_hint)
                            PublishType.ACTIVITY -> stringResource(R.string.publish_activity_title_hint)
                            PublishType.SUPPLY_DEMAND -> stringResource(R.string.publish_server_title_hint)
                        }
                        // The share-order text overrides the type-specific hint, although the hint
                        // is still resolved above.
                        Text(
                            text = if (isShareOrder) "填写你的晒单标题" else hint,
                            color = colorResource(R.color.color_D7D7D9),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    // Always called, so the cursor and the typed text render whether or not the
                    // hint is shown.
                    innerTextField()
                }
            }
        )

        SpacerH(12.dp)

        // Shows the current length against 24. For example, a 5-character title reads 5/24.
        // Nothing in this composable limits the length, so any cap rests on onTitleChanged.
        Text(
            text = "${title.length}/24",
            color = Color(0xFFC5C5C5),
            fontSize = 14.sp
        )
    }
}

// 上部操作按钮组
@Composable
private fun OperateGroup(
    list: List<UploadableMedia>,
    showAiContent:Boolean,
    actions: PublishActions
) {
    // 第一行：操作按钮 (@ 用户、AI 创作)
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp)
    ){
        // Centered in the 52dp Box. SpaceBetween puts the @ pill at the start and the AI pill at
        // the end; when the AI pill is hidden, the @ pill stands alone at the start.
        Row(
            modifier=Modifier
                .fillMaxWidth()
                .align(Alignment.Center),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // @ 操作
            Row(
                modifier = Modifier
                    .height(28.dp)
                    .background(
                        Color(0xFFF5F5F5),
                        RoundedCornerShape(50)
                    )
                    .padding(horizontal = 10.dp)
                    .noRippleClick { actions.onAtUser() },
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // The click modifier on this pill comes after its 10dp horizontal padding, so only
                // the inner text and icon area responds to taps.
                Text(
                    text = "@用户",
                    color = colorResource(R.color.color_000000),
                    fontSize = 14.sp
                )
                Image(
                    painter = painterResource(R.mipmap.ic_at_arrow),
                    contentDescription = "",
                    modifier = Modifier.size(12.dp)
                )
            }
            // Shown only when the stored show config exists and its ai flag is true; a null
            // config, or a flag that is null or false, hides the AI pill.
            if(KVUtils.getShowConfig()?.ai == true){
                // AI 创作
                val noVideo = list.none { it.localMedia.isVideo() }
                // none is true for an empty list, so with no media the button shows; a single
                // video among the selected media hides it.
                if(noVideo){
                    // Here the click modifier comes before the 8dp padding, so the whole gradient
                    // pill, including its sides, is tappable.
                    Row(
                        modifier = Modifier
                            .height(28.dp)
                            .background(
                                brush = Brush.linearGradient(
                                    colors = listOf(
                                        Color(0xFFC6FF47),
                                        Color(0xFF7BF0F9)
                                    )
                                ),
                                shape = RoundedCornerShape(50)
                            )
                            .noRippleClick { actions.onAiCreate() }
                            .padding(horizontal = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        Image(
                            painter = painterResource(R.mipmap.ic_ai_create_paint),
                            contentDescription = "",
                            modifier = Modifier.size(16.dp)
                        )
                        SpacerH(2.dp)
                        // Once AI content is showing, the same button reads as the regenerate
                        // label, but it still calls onAiCreate.
                        Text(
                            text = if(showAiContent) "重新生成" else "AI帮写",
                            color = colorResource(R.color.color_000000),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                }
            }
        }

        // Aligned to the bottom of the 52dp Box, so the divider overlays the row area instead of
        // adding height below it.
        HorizontalDivider(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomStart),
            thickness = 0.5.dp,
            color = colorResource(R.color.color_ECECEC)
        )
    }
}

/**
 * The preview builds PublishState and PublishActions with no arguments, so both must keep
 * no-argument construction for it to render.
 */
@Preview(showBackground = true)
@Composable
fun PublishScreenPreview() {
    PublishScreen(
        state = PublishState(),
        actions = PublishActions()
    )
}
