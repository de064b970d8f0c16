package me.torvarex.app.ui.society.square.components

import androidx.constraintlayout.compose.ConstrainScope
import me.torvarex.app.network.entity.SocietySquareMomentsBean

/**
 * Places a moment's society cover at the top-start corner of the item; the avatar frame and the
 * text column are laid out against it.
 */
internal class SquareMomentsItemCoverConstraints(
    private val item: SocietySquareMomentsBean.SocietySquareMomentsItem
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.apply {
            top.linkTo(parent.top)
            start.linkTo(parent.start)
        }
    }
}
