/*
 * Shows an indeterminate gray spinner, 24dp with a 2dp stroke, centred in a box.
 */
package com.valnorix.compose.markdown.widget

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * A small spinner centred in the space the modifier gives it.
 */
@Composable
fun LoadingView(modifier: Modifier = Modifier) {
    // With no size in the modifier the box just wraps the spinner, so the centring only shows when
    // the caller gives it more room.
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        CircularProgressIndicator(
            modifier = Modifier.size(24.dp),
            color = Color.Gray,
            strokeWidth = 2.dp,
        )
    }
}
