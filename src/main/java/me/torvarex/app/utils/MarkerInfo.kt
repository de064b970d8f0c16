package me.torvarex.app.utils

import me.torvarex.app.network.entity.MapContentInfo

// 定义Marker信息数据类
data class MarkerInfo(
    val type: String,           // 类型
    val data: MapContentInfo   // 原始数据对象
)
