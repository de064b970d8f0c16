/*
 * Renders the type chip at index from items and gives it a click that selects that index in
 * typeList; the action is remembered per list and index.
 */
package me.torvarex.app.ui.dialog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import me.torvarex.app.ui.chat.components.AiGenerateTypeItem

@Composable
internal fun TypeItemContent(
    items: List<AiGenerateTypeBean>,
    typeList: SnapshotStateList<AiGenerateTypeBean>,
    index: Int,
) {
    val item = items[index]
    AiGenerateTypeItem(item, remember(typeList, index) { SelectTypeAction(typeList, index) })
}
