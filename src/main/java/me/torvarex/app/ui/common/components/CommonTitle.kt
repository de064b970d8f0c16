/*
 * Shared Compose building blocks for a screen's top bar and frame. AppScreen wraps a Material3
 * Scaffold and passes its own title settings down to CommonTopAppBar, which in turn uses
 * CommonNavigationIcon for the back button. Colors and alpha travel down the same path: the
 * top-bar container color gets its alpha from a separate float, while the title text and back icon
 * share one tint color. Scroll behavior is only handed through to the app bar.
 */
package me.torvarex.app.ui.common.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.FabPosition
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScaffoldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.torvarex.app.R

/**
 * Title text and back icon are both drawn in navigationIconColor. Action content only appears when
 * showAction is true. The back button appears whenever showBack is true, even if onBackClick is
 * null.
 */
@Composable
fun CommonTopAppBar(
        modifier: Modifier = Modifier,
        title: String,
        showBack: Boolean = true,
        showAction: Boolean = false,
        navigationRes: Int = R.mipmap.ic_back_home_btn,
        navigationIconColor: Color = Color.White,
        containerColor: Color = Color.Transparent,
        actionContent: @Composable BoxScope.() -> Unit = {},
        onBackClick: (() -> Unit)? = null,
        behavior: TopAppBarScrollBehavior? = null,
        bgAlpha: Float = 1.0f,
) {
    // 自定义颜色配置
    val colors =
            TopAppBarDefaults.topAppBarColors()
                    .copy(
                            containerColor =
                                    if (containerColor == Color.Transparent) containerColor
                                    else containerColor.copy(alpha = bgAlpha),
                    )

    // The container color is compared for exact equality with Color.Transparent. That color is
    // kept as is, whatever bgAlpha says. Any other color has its alpha replaced by bgAlpha, not
    // multiplied by it: Color.Green with 0.8f becomes green at alpha 0.8. A semi-transparent color
    // with bgAlpha 1.0f becomes fully opaque.
    CenterAlignedTopAppBar(
            title = { Text(text = title, color = navigationIconColor, fontSize = 20.sp) },
            modifier = modifier,
            navigationIcon = {
                if (showBack) {
                    // The null-safe wrapper keeps the button clickable when no handler is given; a
                    // click then does nothing.
                    CommonNavigationIcon(
                            iconRes = navigationRes,
                            tintColor = navigationIconColor,
                            onBackClick = { onBackClick?.invoke() }
                    )
                }
            },
            actions = {
                if (showAction) {
                    // The 16dp end padding keeps the custom action content away from the screen
                    // edge.
                    Box(modifier = Modifier.padding(end = 16.dp), content = actionContent)
                }
            },
            colors = colors,
            scrollBehavior = behavior
    )
}

// 使用示例预览
@Composable
fun CommonTopAppBarPreview() {
    // Shows the green container at alpha 0.8 with both the back and action slots enabled, but the
    // action slot is empty.
    CommonTopAppBar(
            title = "Preview Title",
            showBack = true,
            showAction = true,
            containerColor = Color.Green,
            actionContent = { },
            onBackClick = { },
            bgAlpha = 0.8f
    )
}

/**
 * Its defaults differ from CommonTopAppBar: a different back icon, a dark icon color from
 * resources and a white title container. The titleContainer values are passed on as containerColor
 * and bgAlpha. containerColor colors only the Scaffold body, and the default contentColor is
 * derived from it.
 */
@Composable
fun AppScreen(
        modifier: Modifier = Modifier,
        appBarModifier: Modifier = Modifier,
        title: String,
        showBack: Boolean = true,
        showAction: Boolean = false,
        navigationRes: Int = R.mipmap.ic_common_back,
        navigationIconColor: Color = colorResource(R.color.color_000000),
        titleContainerColor: Color = Color.White,
        titleContainerAlpha: Float = 1f,
        actionContent: @Composable BoxScope.() -> Unit = {},
        onBackClick: (() -> Unit)? = null,
        behavior: TopAppBarScrollBehavior? = null, // 配置滚动行为
        bottomBar: @Composable () -> Unit = {},
        snackbarHost: @Composable () -> Unit = {},
        floatingActionButton: @Composable () -> Unit = {},
        floatingActionButtonPosition: FabPosition = FabPosition.End,
        containerColor: Color = colorResource(R.color.common_background),
        contentColor: Color = contentColorFor(containerColor),
        contentWindowInsets: WindowInsets = ScaffoldDefaults.contentWindowInsets,
        content: @Composable (PaddingValues) -> Unit
) {
    // The body receives the Scaffold's padding and must apply it, or it is drawn under the top and
    // bottom bars. A given behavior only reacts to scrolling if its nestedScrollConnection is also
    // attached to a modifier on the scrolling content.
    Scaffold(
            modifier = modifier,
            topBar = {
                CommonTopAppBar(
                        modifier = appBarModifier,
                        title = title,
                        showBack = showBack,
                        showAction = showAction,
                        navigationRes = navigationRes,
                        navigationIconColor = navigationIconColor,
                        containerColor = titleContainerColor,
                        actionContent = actionContent,
                        onBackClick = onBackClick,
                        behavior = behavior,
                        bgAlpha = titleContainerAlpha
                )
            },
            bottomBar = bottomBar,
            snackbarHost = snackbarHost,
            floatingActionButton = floatingActionButton,
            floatingActionButtonPosition = floatingActionButtonPosition,
            containerColor = containerColor,
            contentColor = contentColor,
            contentWindowInsets = contentWindowInsets
    ) { paddingValues -> content(paddingValues) }
}

@Composable
fun CommonNavigationIcon(
        modifier: Modifier = Modifier,
        iconRes: Int = R.mipmap.ic_common_back,
        tintColor: Color = Color.Black,
        onBackClick: () -> Unit
) {
    // The image is fixed at 24dp inside the button's larger touch target.
    IconButton(onClick = onBackClick, modifier = modifier) {
        // The tint filter repaints the image's visible pixels in tintColor, so the drawable's own
        // colors are lost.
        Image(
                painter = painterResource(iconRes),
                contentDescription = "",
                modifier = Modifier.size(24.dp),
                colorFilter = ColorFilter.tint(tintColor)
        )
    }
}
