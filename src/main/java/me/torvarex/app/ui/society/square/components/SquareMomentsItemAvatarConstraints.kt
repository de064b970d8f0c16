package me.torvarex.app.ui.society.square.components

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/**
 * Centres the avatar frame on the cover, so the larger frame overhangs it evenly on every side.
 */
internal class SquareMomentsItemAvatarConstraints(
    private val cover: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.centerTo(cover)
    }
}
