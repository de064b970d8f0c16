/*
 * Anchors a child to the parent's bottom-end corner, 12dp in from the end and 20dp up from the
 * bottom; the top and start edges are left unlinked.
 */
package me.torvarex.app.ui.eventplaza.components

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope

internal object CornerConstraints : (ConstrainScope) -> Unit {
    override fun invoke(c: ConstrainScope) {
        c.end.linkTo(c.parent.end, margin = 12.dp)
        c.bottom.linkTo(c.parent.bottom, margin = 20.dp)
    }
}
