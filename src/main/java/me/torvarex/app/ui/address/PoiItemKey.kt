package me.torvarex.app.ui.address

import com.amap.api.services.core.PoiItemV2

/**
 * 为POI项提供LazyColumns键的类
 *
 * @property key 用于为项提供唯一键的函数
 * @property items POI项列表
 */
class PoiItemKey(
    private val key: (Int, PoiItemV2) -> Any?,
    private val items: List<PoiItemV2>
) : (Int) -> Any? {
    // 为指定索引提供键的方法
    override fun invoke(index: Int): Any? {
        // Index must lie within items, and each returned key must be unique.
        return key(index, items[index])
    }
}
