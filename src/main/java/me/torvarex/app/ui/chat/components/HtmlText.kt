/*
 * Renders an HTML string into a classic TextView inside Compose, with tappable links and inline
 * images supplied by CoilImageGetter. Before rendering, parseImageSizes scans the HTML off the
 * main thread with regexes and collects the pixel size declared for each img src. The composable
 * passes that map to the image getter. The TextView's tag remembers the last HTML rendered, so the
 * update block can tell when the text has changed.
 */
package me.torvarex.app.ui.chat.components

import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import me.torvarex.app.ui.chat.CoilImageGetter
import java.util.regex.Pattern

/**
 * Group 1 is the raw attribute text between the tag name and the first closing bracket.
 */
private val IMG_TAG_PATTERN = Pattern.compile("<img\\s+([^>]+)>", Pattern.CASE_INSENSITIVE)

/**
 * Only quoted src values match; the captured URL is the key of the size map.
 */
private val SRC_PATTERN = Pattern.compile(
    "src\\s*=\\s*[\"']([^\"']+)[\"']",
    Pattern.CASE_INSENSITIVE
)

private val STYLE_ATTR_PATTERN = Pattern.compile(
    "style\\s*=\\s*[\"']([^\"']+)[\"']",
    Pattern.CASE_INSENSITIVE
)

/**
 * Takes the leading integer after "width:", with an optional px suffix.
 */
private val CSS_WIDTH_PATTERN = Pattern.compile(
    "width\\s*:\\s*(\\d+)(?:px)?",
    Pattern.CASE_INSENSITIVE
)

private val CSS_HEIGHT_PATTERN = Pattern.compile(
    "height\\s*:\\s*(\\d+)(?:px)?",
    Pattern.CASE_INSENSITIVE
)

/**
 * Quotes are optional, so width=120 and width="120" both give 120.
 */
private val ATTR_WIDTH_PATTERN = Pattern.compile(
    "width\\s*=\\s*[\"']?(\\d+)[\"']?",
    Pattern.CASE_INSENSITIVE
)

private val ATTR_HEIGHT_PATTERN = Pattern.compile(
    "height\\s*=\\s*[\"']?(\\d+)[\"']?",
    Pattern.CASE_INSENSITIVE
)

@Composable
fun HtmlText(
    html: String,
    modifier: Modifier = Modifier,
    textColor: Color = Color.Black,
    textSizeSp: Float = 16f
) {
    val context = LocalContext.current

    // One shared LinkMovementMethod instance is kept across recompositions; it makes link spans in
    // the text respond to taps.
    val linkMovementMethod = remember {
        LinkMovementMethod.getInstance()
    }

    // Starts empty and is recomputed on a background dispatcher whenever html changes; the new
    // value causes a recomposition, which runs the update block again.
    val imageSizeMap by produceState(
        initialValue = emptyMap<String, ImageSize>(),
        key1 = html
    ) {
        value = withContext(Dispatchers.Default) {
            parseImageSizes(html)
        }
    }

    AndroidView(
        factory = { ctx ->
            TextView(ctx).apply {
                movementMethod = linkMovementMethod
                setHighlightColor(
                    Color(0xFF4286F4).copy(alpha = 0.4f).toArgb()
                )
                includeFontPadding = false
            }
        },
        modifier = modifier,
        update = { textView ->
            // Re-render when the HTML changed or once the image sizes are known
            if (textView.tag != html || imageSizeMap.isNotEmpty()) {
                textView.setTextSize(
                    android.util.TypedValue.COMPLEX_UNIT_SP,
                    textSizeSp
                )
                textView.setTextColor(textColor.toArgb())
                textView.setTextIsSelectable(true)

                // A new getter is built on every render, bound to this TextView and the current
                // size map.
                val imageGetter = CoilImageGetter(
                    context = context,
                    textView = textView,
                    imageSizeMap = imageSizeMap
                )

                val spanned =
                    androidx.core.text.HtmlCompat.fromHtml(
                        html,
                        androidx.core.text.HtmlCompat.FROM_HTML_MODE_COMPACT,
                        imageGetter,
                        null
                    )

                textView.text = spanned
                // Set after the text, so the next update can compare it with a new html value.
                textView.tag = html
            }
        }
    )
}

/**
 * For example, <img src="a.png" style="width:40px" height="30"> maps a.png to 40x30: the CSS width
 * is used, and the height falls back to the attribute. Tags missing either dimension are left out,
 * and a repeated src keeps the size from its last tag.
 */
fun parseImageSizes(html: String): Map<String, ImageSize> {
    val result = mutableMapOf<String, ImageSize>()

    val imgMatcher = IMG_TAG_PATTERN.matcher(html)

    while (imgMatcher.find()) {
        val imgAttributes = imgMatcher.group(1) ?: continue

        val srcMatcher = SRC_PATTERN.matcher(imgAttributes)
        if (!srcMatcher.find()) continue

        val src = srcMatcher.group(1) ?: continue

        // Zero means not found, which triggers the attribute fallback below.
        var width = 0
        var height = 0

        val styleMatcher = STYLE_ATTR_PATTERN.matcher(imgAttributes)
        if (styleMatcher.find()) {
            val styleContent = styleMatcher.group(1) ?: ""

            width = parseCssValue(styleContent, CSS_WIDTH_PATTERN)
            height = parseCssValue(styleContent, CSS_HEIGHT_PATTERN)
        }

        if (width <= 0) {
            width = parseAttributeValue(imgAttributes, ATTR_WIDTH_PATTERN)
        }

        if (height <= 0) {
            height = parseAttributeValue(imgAttributes, ATTR_HEIGHT_PATTERN)
        }

        if (width > 0 && height > 0) {
            result[src] = ImageSize(width, height)
        }
    }

    return result
}

/**
 * Returns the first match as an integer, or 0 when nothing matches or the digits do not fit in an
 * Int.
 */
private fun parseCssValue(styleContent: String, pattern: Pattern): Int {
    val matcher = pattern.matcher(styleContent)
    if (matcher.find()) {
        return matcher.group(1)?.toIntOrNull() ?: 0
    }
    return 0
}

private fun parseAttributeValue(attributes: String, pattern: Pattern): Int {
    val matcher = pattern.matcher(attributes)
    if (matcher.find()) {
        return matcher.group(1)?.toIntOrNull() ?: 0
    }
    return 0
}
