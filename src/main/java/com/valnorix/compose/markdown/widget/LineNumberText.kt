/*
 * Draws text beside a column of line numbers. It computes where each newline-separated source line
 * starts, and where each wrapped visual line starts once layout exists. Both offset lists go to
 * LineNumberGutter. The visual offsets come from the TextLayoutResult that Text reports through
 * its layout callback, so on first composition that list is empty. Storing the result then
 * triggers a recomposition that fills it in.
 */
package com.valnorix.compose.markdown.widget

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.collections.immutable.toImmutableList

@Composable
fun LineNumberText(
    text: String,
    modifier: Modifier = Modifier,
    numberStyle: TextStyle = MaterialTheme.typography.labelSmall.copy(
        color = Color.Gray, // 行号用灰色
        fontSize = 12.sp,
        fontWeight = FontWeight.Medium,
        lineHeight = 16.sp
    ),
    textStyle: TextStyle = MaterialTheme.typography.bodySmall.copy(fontSize = 12.sp, lineHeight = 16.sp),
    numberPadding: PaddingValues = PaddingValues(4.dp),
    textPadding: PaddingValues = PaddingValues(start = 4.dp, top = 4.dp, end = 16.dp, bottom = 4.dp),
    overflow: TextOverflow = TextOverflow.Clip,
    softWrap: Boolean = true,
    maxLines: Int = Int.MAX_VALUE,
    minLines: Int = 1,
    showLineNumber: Boolean = true,
    onTextLayout: ((TextLayoutResult) -> Unit)? = null,
) {
    // Holds the latest layout of the text. It is null until Text first reports one and is updated
    // on every later layout.
    val textLayoutResultState = remember { mutableStateOf<TextLayoutResult?>(null) }

    // Character offsets at which each source line (split on '\n') begins
    val textLineStartCharIndices = remember(text) {
        // For each newline, the next character's index starts a line, so "ab\ncd\n" yields 3 and
        // 6. A trailing newline therefore gives an offset equal to the text length, which is an
        // empty last line.
        text
            .mapIndexed { index, char ->
                when (char) {
                    '\n' -> index + 1
                    else -> null
                }
            }.filterNotNull()
            .toMutableList()
            .apply {
                // The first line has no newline before it, so offset 0 is inserted at the front,
                // turning 3 and 6 into 0, 3, 6.
                add(0, 0)
            }.toList()
    }

    // Character offsets at which each laid-out (visual) line begins
    val layoutLineStartCharIndices = remember(textLayoutResultState.value) {
        // This is recomputed only when a new layout result is stored. It yields one start offset
        // per laid-out line, or an empty list before any layout.
        textLayoutResultState.value?.let { layer ->
            (0 until layer.lineCount).map {
                layer.getLineStart(it)
            }
        } ?: emptyList()
    }

    // Without soft wrapping, long lines would be clipped, so the text scrolls horizontally
    // instead. Its scroll state is remembered only in this branch.
    val textScrollModifier = if (!softWrap) {
        val scrollState = rememberScrollState()
        Modifier.fillMaxWidth().horizontalScroll(scrollState)
    } else {
        Modifier
    }

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        if (showLineNumber) {
            // The text's line height is copied onto the number style so both columns use the same
            // line height.
            LineNumberGutter(
                originalLineStartOffset = textLineStartCharIndices.toImmutableList(),
                visualLineStartOffset = layoutLineStartCharIndices.toImmutableList(),
                style = numberStyle.copy(lineHeight = textStyle.lineHeight),
                padding = numberPadding,
                modifier = Modifier.wrapContentSize(),
            )
        }

        // Weight 1 gives the text all width left beside the gutter.
        Text(
            text = text,
            modifier = Modifier
                .weight(1f)
                .padding(textPadding)
                .then(other = textScrollModifier),
            style = textStyle,
            overflow = overflow,
            softWrap = softWrap,
            maxLines = maxLines,
            minLines = minLines,
            onTextLayout = remember(onTextLayout) {
                { result ->
                    textLayoutResultState.value = result
                    // The caller's callback runs only after the result is stored, and only if one
                    // was supplied.
                    onTextLayout?.also { call -> call(result) }
                }
            },
        )
    }
}
