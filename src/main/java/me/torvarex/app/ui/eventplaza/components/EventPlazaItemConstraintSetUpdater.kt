/*
 * Snapshots the layout scope's current container into a raw constraint set. On the first run it
 * fills both the start and end holders with that snapshot. Once both hold a value, later snapshots
 * are sent through the channel instead.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package me.torvarex.app.ui.eventplaza.components

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import kotlinx.coroutines.channels.Channel

private class EventPlazaItemConstraintSetUpdater(
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val channel: Channel<RawConstraintSet>
) : () -> Unit {
    override fun invoke() {
        val newSet = RawConstraintSet(scope.containerObject.clone())
        // trySend does not suspend, so a snapshot is lost if the channel cannot accept it.
        if (start.value != null && end.value != null) {
            channel.trySend(newSet)
        } else {
            start.value = newSet
            // Both holders end up referencing the same snapshot object.
            end.value = start.value
        }
    }
}
