package com.valnorix.compose.markdown.style

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The theme for code blocks
 *
 * @property backgroundColor background of the block
 * @property shape shape of the background and the border
 * @property borderWidth width of the border
 * @property borderColor colour of the border
 * @property blockModifier applied last to the whole block
 * @property showHeader whether the header with the language and the copy button is shown
 * @property headerTextStyle style of the language name in the header
 * @property headerPadding padding of the header row
 * @property codeCopyTextStyle style of the copy button
 * @property contentTheme the theme for the code itself
 */
data class CodeBlockTheme(
    val backgroundColor: Color = Color(0xFFF6F8FA),
    val shape: Shape = RoundedCornerShape(8.dp),
    val borderWidth: Dp = 0.5.dp,
    val borderColor: Color = Color(0xFFE1E4E8),
    val blockModifier: Modifier = Modifier,
    val showHeader: Boolean = true,
    val headerTextStyle: TextStyle = TextStyle(color = Color(0xFF666666), fontSize = 12.sp),
    val headerPadding: PaddingValues = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
    val codeCopyTextStyle: TextStyle = TextStyle(color = Color(0xFF1E6FD9), fontSize = 12.sp),
    val contentTheme: CodeContentTheme = CodeContentTheme(),
)

/**
 * The theme for the code inside a code block
 *
 * @property height maximum height; null means no cap and no vertical scrolling
 * @property disableSelection whether the code is kept out of text selection
 * @property modifier applied to the code area
 * @property lineNumberTextStyle style of the line numbers
 * @property codeTextStyle style of the code
 * @property contentPadding padding around the code
 * @property lineNumberPadding padding around the line numbers
 * @property softWrap whether long lines wrap; without wrapping they scroll sideways
 * @property maxLines maximum number of lines shown
 * @property minLines minimum number of lines shown
 * @property showLineNumber whether the line number gutter is shown
 */
data class CodeContentTheme(
    val height: Dp? = null,
    val disableSelection: Boolean = false,
    val modifier: Modifier = Modifier,
    val lineNumberTextStyle: TextStyle = TextStyle(
        color = Color.Gray,
        fontSize = 12.sp,
        lineHeight = 18.sp,
        fontFamily = FontFamily.Monospace
    ),
    val codeTextStyle: TextStyle = TextStyle(
        color = Color(0xFF24292E),
        fontSize = 13.sp,
        lineHeight = 18.sp,
        fontFamily = FontFamily.Monospace
    ),
    val contentPadding: PaddingValues = PaddingValues(horizontal = 6.dp, vertical = 8.dp),
    val lineNumberPadding: PaddingValues = PaddingValues(horizontal = 6.dp, vertical = 8.dp),
    val softWrap: Boolean = false,
    val maxLines: Int = Int.MAX_VALUE,
    val minLines: Int = 1,
    val showLineNumber: Boolean = true,
)
