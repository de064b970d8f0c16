/*
 * Forwards modifier and content unchanged to BoxWithConstraints, so content can read the parent's
 * layout constraints, such as maxWidth, through BoxWithConstraintsScope.
 */
package me.torvarex.app.ui.common.components

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun BoxWithConstraintsCompat(
    modifier: Modifier = Modifier,
    content: @Composable BoxWithConstraintsScope.() -> Unit,
) {
    BoxWithConstraints(
        modifier = modifier,
        content = content,
    )
}
