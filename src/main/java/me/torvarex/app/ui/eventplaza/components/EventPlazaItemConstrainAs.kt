/*
 * Supplies a ConstraintLayout constraint block that pins an item to the parent's start, aligns its
 * bottom with a referenced element, and stretches its width toward that element.
 */
package me.torvarex.app.ui.eventplaza.components

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class EventPlazaItemConstrainAs(
    private val controller: ConstrainedLayoutReference
) : Function1<ConstrainScope, Unit> {
    override fun invoke(scope: ConstrainScope) {
        scope.apply {
            bottom.linkTo(controller.bottom)
            start.linkTo(parent.start, 12.dp)
            // With fillToConstraints width, the item spans from 12.dp after the parent start to
            // 48.dp before the referenced element's start.
            end.linkTo(controller.start, 48.dp)
            width = Dimension.fillToConstraints
        }
    }
}
