/*
 * Runs the placement phase of a ConstraintLayout. When invoked with a placement scope, it passes
 * the measured children and their placeables to the measurer, which positions them.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package me.torvarex.app.ui.society.square.components

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.constraintlayout.compose.Measurer2

/**
 * 广场动态条目 ConstraintLayout 的放置阶段
 */
internal class SquareMomentsItemMeasureBlock(
    private val measurer: Measurer2,
    private val measurables: List<Measurable>,
    private val placeableMap: MutableMap<Measurable, Placeable>
) : (Placeable.PlacementScope) -> Unit {
    override operator fun invoke(placementScope: Placeable.PlacementScope) {
        with(measurer) {
            // `performLayout` is called as an extension on the placement scope and resolved from
            // the measurer, which is why the call sits inside `with(measurer)`.
            placementScope.performLayout(
                measurables,
                placeableMap
            )
        }
    }
}
