/*
 * Renders a dialog that loads server categories once and lets the user pick one sub-item to
 * confirm. The fetched list, the highlighted category index and the chosen child are all held in
 * composable state. Clicking a category on the left changes which children appear in the wrapping
 * grid on the right. Clicking a child stores it, which turns on the confirm button. The button
 * then passes that child's name and id to onConfirm.
 */
package me.torvarex.app.ui.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.torvarex.app.R
import me.torvarex.app.api.ApiService
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.common.ext.netErrorToast
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.network.asResult
import me.torvarex.app.network.entity.ServerTypes
import me.torvarex.app.ui.common.components.CommonConfirmBtn
import me.torvarex.app.ui.common.components.CommonTopBg
import me.torvarex.app.utils.rememberMutableStateOf

@Composable
fun PublishServerTypesContent(
    apiService: ApiService,
    dismiss: () -> Unit,
    onConfirm: (String, Int) -> Unit
) {
    // Starts at 0, so the first category's children show as soon as data arrives.
    val selectedIndex = rememberMutableStateOf(0)
    // Stays null until a child is tapped; the confirm button stays disabled while it is null.
    val selectedChildren = rememberMutableStateOf<ServerTypes.Children?>(null)
    // Starts empty, which keeps the list area hidden until the request succeeds.
    val serverTypesData = rememberMutableStateOf<List<ServerTypes>>(listOf())

    /**
     * 获取服务器分类
     */
    LaunchedEffect(Unit) {
        // runCatching catches any exception thrown while calling or collecting. In that case the
        // list simply stays empty and no toast is shown.
        kotlin.runCatching {
            // Each emitted result goes to either the onSuccess block or the onError block
            // registered below.
            apiService.queryTypeList().asResult(this).collect {
                onSuccess {
                    // A null payload becomes an empty list, and null entries are dropped, so later
                    // code can index the list without null checks.
                    serverTypesData.value = it?.filterNotNull() ?: listOf()
                }
                // On an error code the list keeps its previous value and only a toast is shown.
                onError { code, msg ->
                    netErrorToast(code, msg)
                }
            }
        }
    }
    // 弹框
    Box(
        modifier = Modifier
            .fillMaxHeight(0.67f)
            .fillMaxWidth()
            .clip(RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
            .background(colorResource(R.color.white))
    ) {
        // Drawn first inside the Box, so the title column below paints over it.
        CommonTopBg()
        // 标题
        Column(
            modifier = Modifier.fillMaxSize()
        ) {
            // The title is centered and the close icon is pinned to the top end of the same
            // full-width Box, so they share one row without pushing each other.
            Box(
                modifier = Modifier
                    .padding(top = 24.dp)
                    .fillMaxWidth()
            ) {
                Text(
                    text = stringResource(id = R.string.publish_server_type_dialog_title),
                    modifier = Modifier.align(Alignment.Center),
                    color = colorResource(R.color.color_000000),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.W500,
                )
                // Tapping the icon only calls dismiss; it does not change any state here.
                Image(
                    painter = painterResource(R.mipmap.ic_close),
                    contentDescription = "",
                    modifier = Modifier
                        .padding(end = 16.dp)
                        .size(24.dp)
                        .align(Alignment.TopEnd)
                        .noRippleClick(click = dismiss)
                )
            }
            // 列表区域
            SpacerV(24.dp)
            // With no data, which covers both an empty reply and a failed request, only the title
            // and the confirm button are shown.
            if (serverTypesData.value.isNotEmpty()) {
                // weight(1f) gives this row all the height left in the column after the title and
                // spacer.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                ) {
                    // 左侧分类布局
                    ServerCategory(
                        modifier = Modifier
                            .weight(0.35f)
                            .fillMaxHeight(),
                        list = serverTypesData.value,
                        currentIndex = selectedIndex.value
                    ) {
                        // Changing the category does not clear selectedChildren. A child chosen
                        // under one category therefore stays confirmable after switching to
                        // another.
                        selectedIndex.value = it
                    }
                    // 右侧服务器列表
                    val details = serverTypesData.value.getOrNull(selectedIndex.value)?.children?.filterNotNull() ?: listOf()
                    // getOrNull returns null when selectedIndex is out of range, which gives an
                    // empty children list instead of a crash. When nothing is chosen, selectedId
                    // is -1, so no child is highlighted unless a child actually has id -1.
                    ServerDetails(
                        modifier = Modifier
                            .weight(0.65f)
                            .fillMaxHeight()
                            .padding(start = 12.dp, bottom = 45.dp),
                        list = details,
                        selectedId = selectedChildren.value?.id?:-1
                    ) {
                        // Stores the whole child object, so the confirm action reads its name and
                        // id directly.
                        selectedChildren.value = it
                    }
                }
            }
        }
        // The button is a child of the outer Box, not the Column, so it is drawn over the bottom
        // of the list area at BottomCenter.
        CommonConfirmBtn(modifier = Modifier
            .padding(top = 24.dp, bottom = 40.dp)
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
            .height(48.dp)
            .align(Alignment.BottomCenter),
            content = stringResource(R.string.confirm),
            enable = selectedChildren.value != null,
            onClick = {
                onConfirm(selectedChildren.value?.name?:"", selectedChildren.value?.id?:-1)
            }
        )
    }
}

/**
 * A lazy vertical list of categories that reports the tapped position, not the item, back to the
 * caller.
 */
@Composable
private fun ServerCategory(
    modifier: Modifier,
    list: List<ServerTypes>,
    currentIndex: Int,
    onClick: (Int)->Unit
) {
    // The 45dp bottom content padding lets the last rows scroll above the bottom edge of the list.
    LazyColumn(
        modifier = modifier.background(colorResource(R.color.color_server_type_unselected_bg)),
        contentPadding = PaddingValues(bottom = 45.dp)
    ) {
        // An item counts as selected only when its position equals currentIndex.
        itemsIndexed(list) { index, item ->
            CategoryItem(item, currentIndex == index) {
                onClick(index)
            }
        }
    }
}

/**
 * Lays out the children as chips that wrap onto new lines when a row runs out of width.
 */
@Composable
private fun ServerDetails(
    modifier: Modifier,
    list: List<ServerTypes.Children>,
    selectedId: Int,
    onClick: (ServerTypes.Children) -> Unit
) {
    FlowRow(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp)
    ) {
        list.forEach {
            // Selection is matched by id, not by position. For example, if two children share id 7
            // and 7 is selected, both are highlighted.
            ServerDetailsItem(it, it.id == selectedId, onClick)
        }
    }
}

/**
 * A single chip whose background and text colours swap between selected and unselected. The tapped
 * child goes back through onClick.
 */
@Composable
private fun ServerDetailsItem(
    children: ServerTypes.Children,
    isSelected: Boolean,
    onClick: (ServerTypes.Children) -> Unit
) {
    Box(
        modifier = Modifier
            .background(
                colorResource(
                    if (isSelected) {
                        R.color.color_000000
                    } else {
                        R.color.color_server_type_unselected_bg
                    }
                ),
                RoundedCornerShape(8.dp)
            )
            .noRippleClick(
                click = {
                    onClick(children)
                }
            ),
        contentAlignment = Alignment.Center
    ) {
        // A null name shows as empty text, leaving only the padded background visible.
        Text(
            text = children.name?:"",
            modifier = Modifier.padding(12.dp),
            color = colorResource(
                if (isSelected) {
                    R.color.white
                } else {
                    R.color.color_555555
                }
            ),
            fontSize = 14.sp,
            fontWeight = FontWeight.W400,
        )
    }
}


/**
 * A fixed 60dp row whose background, text colour and weight show whether it is selected.
 */
@Composable
private fun CategoryItem(types: ServerTypes, isSelected: Boolean, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(60.dp)
            .background(
                colorResource(
                    if (isSelected) R.color.white else R.color.color_server_type_unselected_bg
                )
            )
            .noRippleClick(
                click = onClick
            ),
        contentAlignment = Alignment.CenterStart
    ) {
        // Only the selected row draws the 4dp by 20dp indicator. CenterStart alignment places it
        // at the left edge, vertically centered.
        if (isSelected) {
            Image(
                painter = painterResource(R.mipmap.ic_server_category_indicator),
                contentDescription = "",
                modifier = Modifier.size(4.dp, 20.dp)
            )
        }

        // The 16dp start padding keeps the text clear of the indicator, which is drawn in the same
        // Box.
        Text(
            text = types.name?:"",
            modifier = Modifier.padding(start = 16.dp),
            color = colorResource(
                if (isSelected) R.color.color_000000 else R.color.color_555555
            ),
            fontWeight = if (isSelected) {
                FontWeight.SemiBold
            } else {
                FontWeight.W500
            },
            fontSize = 16.sp,
        )
    }
}
