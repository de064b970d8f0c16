/*
 * Positions children in the placement scope using the placeables gathered during measurement,
 * delegating the work to Measurer2.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package me.torvarex.app.ui.eventplaza.components

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.constraintlayout.compose.Measurer2

internal class EventPlazaItemPlacement(
    private val measure: Measurer2,
    private val measurables: List<Measurable>,
    private val placeables: MutableMap<Measurable, Placeable>
): Function1<Placeable.PlacementScope, Unit> {
    override fun invoke(scope: Placeable.PlacementScope) {
        // performLayout is an extension on PlacementScope declared inside Measurer2, so it must be
        // called within with(measure).
        with(measure) { scope.performLayout(measurables, placeables) }
    }
}
