package me.torvarex.app.ui.society.square.components

import me.torvarex.app.network.entity.SocietySquareMomentsBean
import me.torvarex.app.ui.society.square.SocietySquareActions

/**
 * Tapping the cover selects the moment's society. A missing id or cover is passed as an empty string, and
 * nothing happens when entryClick is unset.
 */
internal class SquareMomentsItemCoverClick(
    private val actions: SocietySquareActions,
    private val item: SocietySquareMomentsBean.SocietySquareMomentsItem
) : () -> Unit {
    override fun invoke() {
        actions.entryClick?.invoke(item.societyId ?: "", item.coverImage ?: "")
    }
}
