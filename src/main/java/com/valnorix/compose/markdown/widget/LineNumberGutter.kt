/*
 * Draws a gutter of line numbers next to wrapped text. The calculator maps each visual line to the
 * index of the original line it starts, or marks it as a wrapped continuation. That list is joined
 * into one newline-separated string and shown as a single Text. The first step is remembered
 * against the two offset lists, and the second against its result and emptyLineText.
 */
package com.valnorix.compose.markdown.widget

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.selection.DisableSelection
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.collections.immutable.ImmutableList

@Composable
fun LineNumberGutter(
   originalLineStartOffset: ImmutableList<Int>,
   visualLineStartOffset: ImmutableList<Int>,
   modifier: Modifier = Modifier,
   style: TextStyle = MaterialTheme.typography.labelSmall.copy(
      fontSize = 12.sp,
      fontWeight = FontWeight.Medium,
      textAlign = TextAlign.Center
   ),
   emptyLineText: String = " ",
   padding: PaddingValues = PaddingValues(horizontal = 4.dp),
   calculator: CalculateGutterLineNumber = CalculateGutterLineNumber.Companion.DefaultCalculateGutterLineNumber
) {
   val gutterLineNumbers = remember(originalLineStartOffset, visualLineStartOffset) {
      calculator(
         originalLineStartOffset,
         visualLineStartOffset
      )
   }
   val gutterLineOriginalNumbers = remember(gutterLineNumbers, emptyLineText) {
      if (gutterLineNumbers.isNotEmpty()) {
         buildString {
            gutterLineNumbers.forEachIndexed { index, it ->
               if (it != CalculateGutterLineNumber.Companion.EMPTY_LINE_INDEX) {
                  // Shown numbers are 1-based, so index 0 prints "1"; continuation rows print
                  // emptyLineText instead, which keeps one row per visual line.
                  append(it + 1)
               } else {
                  append(emptyLineText)
               }
               // Newlines go only between entries, so there is no trailing blank row; for example,
               // [0, EMPTY_LINE_INDEX, 1] becomes "1\n \n2".
               if (index < gutterLineNumbers.lastIndex) {
                  append('\n')
               }
            }
         }
      } else {
         ""
      }
   }
   // Keeps the gutter digits out of any surrounding text selection.
   DisableSelection {
      Text(
         text = gutterLineOriginalNumbers,
         modifier = modifier.padding(padding),
         style = style,
      )
   }
}
