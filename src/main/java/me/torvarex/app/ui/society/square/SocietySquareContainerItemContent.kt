/*
 * Draws one row of a lazy list by taking the entry at the given index as a square moments item and
 * handing it, with the shared actions, to SquareMomentsItem.
 */
package me.torvarex.app.ui.society.square

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import me.torvarex.app.network.entity.SocietySquareMomentsBean
import me.torvarex.app.ui.society.square.components.SquareMomentsItem

internal class SocietySquareContainerItemContent(
    private val items: List<Any?>,
    private val actions: SocietySquareActions,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // A null entry, or one of any other type, makes this cast throw.
        val item = items[index] as SocietySquareMomentsBean.SocietySquareMomentsItem
        SquareMomentsItem(item = item, actions = actions)
    }
}
