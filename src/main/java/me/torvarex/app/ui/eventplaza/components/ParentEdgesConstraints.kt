/*
 * Links all four edges of a child to the matching parent edges with no margins, so the child is
 * centred both ways within the parent.
 */
package me.torvarex.app.ui.eventplaza.components

import androidx.constraintlayout.compose.ConstrainScope

internal object ParentEdgesConstraints : (ConstrainScope) -> Unit {
    override fun invoke(c: ConstrainScope) {
        c.top.linkTo(c.parent.top)
        c.start.linkTo(c.parent.start)
        c.end.linkTo(c.parent.end)
        c.bottom.linkTo(c.parent.bottom)
    }
}
