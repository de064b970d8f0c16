package com.valnorix.compose.markdown.style

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The theme of the whole markdown view
 *
 * @property defaultTextStyle base style of all text
 * @property linkTextStyles styles of link spans
 * @property emphasis span style of `*italic*`
 * @property strongEmphasis span style of `**bold**`
 * @property inlineCode span style of `` `code` ``
 * @property headingTextStyles styles merged onto the base style for heading levels 1 to 6
 * @property imageTheme the theme for images
 * @property blockQuoteTheme the theme for block quotes
 * @property spacerTheme the theme for spacers between blocks
 * @property listTheme the theme for lists
 * @property codeBlockTheme the theme for code blocks
 * @property tableTheme the theme for tables
 * @property breakLineColor colour of a thematic break
 * @property breakLineHeight thickness of a thematic break
 */
data class MarkdownTheme(
    val defaultTextStyle: TextStyle = TextStyle(color = Color.Black, fontSize = 16.sp, lineHeight = 24.sp),
    val linkTextStyles: TextLinkStyles = TextLinkStyles(
        style = SpanStyle(color = Color(0xFF1E6FD9), textDecoration = TextDecoration.Underline)
    ),
    val emphasis: SpanStyle = SpanStyle(fontStyle = FontStyle.Italic),
    val strongEmphasis: SpanStyle = SpanStyle(fontWeight = FontWeight.Bold),
    val inlineCode: SpanStyle = SpanStyle(
        fontFamily = FontFamily.Monospace,
        background = Color(0x14000000)
    ),
    val headingTextStyles: List<TextStyle> = listOf(
        TextStyle(fontSize = 24.sp, lineHeight = 32.sp, fontWeight = FontWeight.Bold),
        TextStyle(fontSize = 21.sp, lineHeight = 28.sp, fontWeight = FontWeight.Bold),
        TextStyle(fontSize = 19.sp, lineHeight = 26.sp, fontWeight = FontWeight.Bold),
        TextStyle(fontSize = 17.sp, lineHeight = 24.sp, fontWeight = FontWeight.Bold),
        TextStyle(fontSize = 16.sp, lineHeight = 24.sp, fontWeight = FontWeight.Bold),
        TextStyle(fontSize = 15.sp, lineHeight = 22.sp, fontWeight = FontWeight.Bold),
    ),
    val imageTheme: ImageTheme = ImageTheme(),
    val blockQuoteTheme: BlockQuoteTheme = BlockQuoteTheme(),
    val spacerTheme: SpacerTheme = SpacerTheme(),
    val listTheme: ListTheme = ListTheme(),
    val codeBlockTheme: CodeBlockTheme = CodeBlockTheme(),
    val tableTheme: TableTheme = TableTheme(),
    val breakLineColor: Color = Color(0xFFE5E5E5),
    val breakLineHeight: Dp = 1.dp,
)
