/*
 * Wraps a Compose Dialog so callers give only a dismiss callback and content. The three flags go
 * into DialogProperties, and by default outside taps are ignored while back press dismisses.
 */
package me.torvarex.app.ui.common.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

@Composable
fun DialogWrapper(
    dismiss: () -> Unit,
    dismissOnClickOutside: Boolean = false,
    dismissOnBackPress: Boolean = true,
    usePlatformDefaultWidth: Boolean = false,
    content: @Composable () -> Unit
) {
    return Dialog(dismiss, DialogProperties(dismissOnBackPress, dismissOnClickOutside, usePlatformDefaultWidth)) {
        content()
    }
}
