package me.torvarex.app.ui.society.square.components

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/**
 * The text column's top lines up with the cover's top and it starts at the cover's end edge.
 */
internal class SquareMomentsItemNameConstraints(
    private val cover: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.apply {
            top.linkTo(cover.top)
            start.linkTo(cover.end)
        }
    }
}
