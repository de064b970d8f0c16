/*
 * Gives every list index a null content type after reading items[index], which throws for an index
 * outside the list.
 */
package me.torvarex.app.ui.address

import com.amap.api.services.core.PoiItemV2

/**
 * 为POI项提供内容类型的类
 *
 * @property items POI项列表
 */
class PoiItemContentType(
    private val items: List<PoiItemV2>
) : (Int) -> Any? {
    // 为指定索引的项提供内容类型（此处为null，表示无特定类型）
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
