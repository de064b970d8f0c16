/*
 * Shows a string of digits in groups of three, four and the rest, with spaces between them, so
 * 13812345678 appears as 138 1234 5678. It also supplies an offset mapping so that cursor and
 * selection positions convert correctly between the raw text and the spaced text.
 */
package me.torvarex.app.ui.login

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

class PhoneNumberVisualTransformation : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        val originalText = text.text // 原始文本
        val formattedText = buildString {
            originalText.forEachIndexed { index, char ->
                append(char)
                if (index == 2 || index == 6) {
                    // No space is added after the last character, so typing three digits shows 138
                    // and not "138 ".
                    if (index < originalText.lastIndex) {
                        append(' ')
                    }
                }
            }
        }

        val offsetTranslator = object : OffsetMapping {
            override fun originalToTransformed(offset: Int): Int {
                val spacesBefore = when {
                    offset <= 2 -> 0
                    offset <= 6 -> 1
                    else -> 2
                }
                // The clamp handles text that ends at a group boundary: for 138, offset 3 maps to
                // 4, which is clamped to length 3 because no space was added.
                return (offset + spacesBefore).coerceIn(0, formattedText.length)
            }

            override fun transformedToOriginal(offset: Int): Int {
                val spacesBefore = when {
                    offset <= 3 -> 0
                    offset <= 8 -> 1
                    else -> 2
                }
                return (offset - spacesBefore).coerceIn(0, originalText.length)
            }
        }

        return TransformedText(AnnotatedString(formattedText), offsetTranslator)
    }
}
