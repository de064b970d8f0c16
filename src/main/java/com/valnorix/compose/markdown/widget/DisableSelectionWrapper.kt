package com.valnorix.compose.markdown.widget

import androidx.compose.foundation.text.selection.DisableSelection
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key

/**
 * A composable that conditionally disables text selection for its content.
 *
 * If [disabled] is true, text selection within [content] will be disabled.
 * Otherwise, [content] will be composed directly.
 *
 * @param disabled Whether selection should be disabled.
 * @param content The composable content.
 */
@Composable
fun DisableSelectionWrapper(
   disabled: Boolean,
   content: @Composable () -> Unit,
) {
   // Keying on disabled changes composition identity. Toggling it rebuilds content, so state
   // remembered inside content resets.
   key(disabled) {
      if (disabled) {
         DisableSelection(content)
      } else {
         content()
      }
   }
}
