/*
 * Exposes a Compose State that tells whether the soft keyboard appears open, by comparing the
 * visible window frame with the root view height on each global layout.
 */
package me.torvarex.app.ui.common.components

import android.graphics.Rect
import android.view.ViewTreeObserver
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.ui.platform.LocalView
import me.torvarex.app.utils.rememberMutableStateOf

@Composable
fun keyBoardState(): State<Boolean> {
    val keyboardState = rememberMutableStateOf(false)
    val view = LocalView.current
    DisposableEffect(view) {
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            val r = Rect()
            view.getWindowVisibleDisplayFrame(r)
            // This is the height hidden below the visible frame. For example, a root of 2000 px
            // with a frame bottom of 1200 gives 800, which is above the 300 threshold, so the
            // state becomes true.
            val heightDiff = view.rootView.height - r.bottom
            // Treat the keyboard as shown when it hides more than 15% of the root view
            keyboardState.value = heightDiff > view.rootView.height * 0.15
        }

        val viewTreeObserver = view.viewTreeObserver
        viewTreeObserver.addOnGlobalLayoutListener(listener)
        // The listener is removed when the view changes or the composable leaves, so it stops
        // writing to a forgotten state.
        onDispose {
            view.viewTreeObserver.removeOnGlobalLayoutListener(listener)
        }
    }
    return keyboardState
}
