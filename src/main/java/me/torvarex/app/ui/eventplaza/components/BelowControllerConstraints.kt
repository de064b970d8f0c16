/*
 * Pins a ConstraintLayout child to the parent's end edge and puts its bottom 6dp above the top of
 * the given controller reference, so it sits just over that controller.
 */
package me.torvarex.app.ui.eventplaza.components

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class BelowControllerConstraints(private val controller: ConstrainedLayoutReference) : (
    ConstrainScope,
) -> Unit {
    override fun invoke(c: ConstrainScope) {
        c.end.linkTo(c.parent.end)
        c.bottom.linkTo(controller.top, margin = 6.dp)
    }
}
