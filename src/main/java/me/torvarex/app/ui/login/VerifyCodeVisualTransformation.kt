/*
 * Shows at most the first four characters of the code separated by single spaces, mapping cursor
 * offsets between the raw and spaced text.
 */
package me.torvarex.app.ui.login

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

class VerifyCodeVisualTransformation : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {

        val newText = text.text.take(4).toList().joinToString(" ")

        val offsetMapping = object : OffsetMapping {
            override fun originalToTransformed(offset: Int): Int {
                // Each character after the first adds one space before it, e.g. raw offset 3 maps
                // to 3 + 2 = 5 in "1 2 3 4". The cap keeps offsets past the fourth character
                // within the shown text.
                return (offset + offset.minus(1).coerceAtLeast(0)).coerceAtMost(newText.length)
            }

            override fun transformedToOriginal(offset: Int): Int {
                // Inverse of the mapping above, e.g. 5 maps to (5 + 1) / 2 = 3.
                return (offset + 1) / 2
            }
        }

        return TransformedText(AnnotatedString(newText), offsetMapping)
    }

}
