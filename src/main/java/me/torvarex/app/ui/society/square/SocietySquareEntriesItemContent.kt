/*
 * Draws one society entry of a lazy list, animates it within the list and marks it selected when
 * its society id equals the state's selected id.
 */
package me.torvarex.app.ui.society.square

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import me.torvarex.app.network.entity.JoinedSocietyItem

internal class SocietySquareEntriesItemContent(
    private val items: List<Any?>,
    private val state: SocietySquareState,
    private val actions: SocietySquareActions,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index] as JoinedSocietyItem
        EntryItem(
            modifier = with(scope) { Modifier.animateItem() },
            item = item,
            isSelected = item.societyId == state.selectedId,
            onItemClick = remember(actions) {
                { id: String, selected: Boolean ->
                    if (!selected) {
                        // Only an unselected entry reacts; a click forwards its id with an empty
                        // second argument, and does nothing when entryClick is null.
                        actions.entryClick?.invoke(id, "")
                    }
                }
            },
        )
    }
}
