/*
 * Builds a lazy-list key by passing the index and its item to key.
 */
package me.torvarex.app.ui.dialog

internal fun TypeItemKey(
    key: (Int, AiGenerateTypeBean) -> Any,
    items: List<AiGenerateTypeBean>,
    index: Int
): Any {
    return key(index, items[index])
}
