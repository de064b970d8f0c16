package me.torvarex.app.ui.home.components

import androidx.annotation.DrawableRes
import me.torvarex.app.R

/**
 * The home screen's bottom tabs, in bar order; MAP takes the raised centre slot.
 */
enum class HomeTab(val text: String, @DrawableRes val selectedIcon: Int, @DrawableRes val unSelectedIcon: Int) {
    TASK("任务", R.mipmap.ic_tab_task_selected, R.mipmap.ic_tab_task_normal),
    IDO("IDO", R.mipmap.ic_tab_ido_selected, R.mipmap.ic_tab_ido_normal),
    MAP("首页", R.mipmap.ic_tab_home_selected, R.mipmap.ic_tab_home_normal),
    TORVAREX("广场", R.mipmap.ic_tab_torvarex_selected, R.mipmap.ic_tab_torvarex_normal),
    CENTER("我的", R.mipmap.ic_tab_center_selected, R.mipmap.ic_tab_center_normal),
}
