/*
 * Measures ConstraintLayout children through Measurer2 and returns a layout whose placement step
 * is EventPlazaItemPlacement. The placeables map filled during measuring is handed to that
 * placement block, so measuring must finish before placement runs. Reading both MutableState
 * values during measurement means a change to either one triggers a remeasure.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package me.torvarex.app.ui.eventplaza.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl
import androidx.constraintlayout.compose.Measurer2

private class EventPlazaItemMeasurePolicy(
    private val contentTracker: MutableState<Any>,
    private val measure: Measurer2,
    private val scopeSet: ConstraintSetForInlineDsl,
    private val optimizationLevel: Int,
    private val remeasureRequesterState: MutableState<Any>
) : MeasurePolicy {

    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        val placeables = mutableMapOf<Measurable, Placeable>()
        // The value itself is only the run receiver. Reading it registers a state read, so content
        // changes invalidate this measurement.
        val rootSize = contentTracker.value.run {
            measure.performMeasure(
                constraints,
                layoutDirection,
                scopeSet,
                measurables,
                placeables,
                optimizationLevel
            )
        }

        remeasureRequesterState.value // Record changes
        // The layout size is the root size that performMeasure reports.
        return layout(
            rootSize.width,
            rootSize.height,
            placementBlock = EventPlazaItemPlacement(measure, measurables, placeables)
        )
    }
}
