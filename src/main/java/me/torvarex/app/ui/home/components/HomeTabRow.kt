/*
 * Draws the home screen's bottom tab bar. HomeTabRow reads the selected tab from
 * HomeViewModel.currentTabFlow and lays out one item per HomeTab entry: MAP uses HomeCenterTabItem
 * and every other tab uses HomeTabItem. A click only reports the tab through onTabClick, and the
 * highlight changes only when the view model emits a new tab. The bar's measured height is also
 * written to KVUtils.
 */
package me.torvarex.app.ui.home.components

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import me.torvarex.app.R
import me.torvarex.app.common.ext.navigationBarSafePadding
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.ui.common.components.BoxWithConstraintsCompat
import me.torvarex.app.ui.home.HomeViewModel
import me.torvarex.app.utils.KVUtils

@Composable
public fun HomeTabRow(model: HomeViewModel = hiltViewModel(), onTabClick: (HomeTab) -> Unit) {
    val state by model.currentTabFlow.collectAsStateWithLifecycle()
    // Height comes from the width: after 16dp side padding, a 360dp width gives 360 / 4.02 ≈
    // 89.6dp.
    BoxWithConstraintsCompat(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .navigationBarSafePadding()
            .fillMaxWidth()
            .aspectRatio(4.02f)
    ) {
        val bottomBarHeight = maxHeight
        // Lifts the side items 12% of the bar height, for example 89.6 × 0.12 ≈ 10.8dp, so they
        // sit inside the dark background.
        val bottomPadding = bottomBarHeight * 0.12f
        // Store the measured bar height
        SideEffect {
            // The value is stored in dp units under this key. SideEffect runs after each
            // successful composition, so the stored value follows the latest measured height.
            KVUtils.putFloat("home_bottom_bar_height", bottomBarHeight.value)
        }
        // The background is drawn first so it sits behind the Row. Its height is width / 5.97,
        // about 60.3dp for a 360dp width, and it is aligned to the bottom. The roughly 29dp left
        // above it is room for the taller center item. RoundedCornerShape(50) rounds the ends to a
        // pill shape.
        Box(modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(5.97f)
            .background(
                Color(0xFF100B1E), RoundedCornerShape(50)
            )
            .align(Alignment.BottomCenter))
        Row(Modifier.fillMaxSize(), verticalAlignment = Alignment.Bottom) {
            // Equal weights give each entry the same width, in HomeTab declaration order.
            HomeTab.entries.forEach { tab ->
                if (tab == HomeTab.MAP) {
                    val isSelect = state == tab
                    HomeCenterTabItem(Modifier
                        .weight(1f)
                        .align(Alignment.Top), tab, isSelect, { onTabClick(it) })
                } else {
                    val isSelect = state == tab
                    HomeTabItem(
                        Modifier
                            .padding(bottom = bottomPadding)
                            .weight(1f), tab, isSelect, { onTabClick(it) }
                    )
                }
            }
        }
    }
}

@Composable
private fun HomeTabItem(
    modifier: Modifier,
    tab: HomeTab,
    isSelected: Boolean,
    onTabClick: (HomeTab) -> Unit
) {
    Column(modifier.noRippleClick {
        onTabClick.invoke(tab)
    }, Arrangement.Center, Alignment.CenterHorizontally) {
        Image(
            painter = painterResource(if (isSelected) tab.selectedIcon else tab.unSelectedIcon),
            contentDescription = null,
            modifier = Modifier.size(32.dp)
        )
        Text(
            text = tab.text,
            color = Color.White.copy(if (isSelected) 1f else 0.8f),
            fontSize = 12.sp,
            fontWeight = if (isSelected) FontWeight.Medium else FontWeight.Normal
        )
    }
}

@Composable
private fun HomeCenterTabItem(
    modifier: Modifier,
    tab: HomeTab,
    isSelected: Boolean,
    onTabClick: (HomeTab) -> Unit
) {
    Column(modifier.noRippleClick {
        onTabClick.invoke(tab)
    }, Arrangement.Top, Alignment.CenterHorizontally) {
        // A 64dp icon, twice the side icons' 32dp size.
        Image(
            painter = painterResource(if (isSelected) tab.selectedIcon else tab.unSelectedIcon),
            contentDescription = null,
            modifier = Modifier.size(64.dp)
        )
        // The label is a fixed image pair chosen only by selection, not tab.text.
        Image(
            painter = painterResource(if (isSelected) R.mipmap.ic_tab_home_text_selected else R.mipmap.ic_tab_home_text_normal),
            contentDescription = null
        )
    }
}
