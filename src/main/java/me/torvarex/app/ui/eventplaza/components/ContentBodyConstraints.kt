/*
 * Constrains a child to the parent's top with a 12dp gap and to both side edges with 50dp insets.
 */
package me.torvarex.app.ui.eventplaza.components

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

internal object ContentBodyConstraints : (ConstrainScope) -> Unit {
    override fun invoke(c: ConstrainScope) {
        c.top.linkTo(c.parent.top, margin = 12.dp)
        c.start.linkTo(c.parent.start, margin = 50.dp)
        c.end.linkTo(c.parent.end, margin = 50.dp)
        // fillToConstraints makes the width fill the space between the two 50dp margins instead of
        // wrapping the content.
        c.width = Dimension.fillToConstraints
    }
}
