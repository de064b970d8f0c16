package com.valnorix.compose.markdown.core.renders

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.valnorix.compose.markdown.render.IBlockRenderer
import com.valnorix.compose.markdown.render.MarkdownText
import com.vladsch.flexmark.ast.Image
import com.vladsch.flexmark.ast.Paragraph
import com.vladsch.flexmark.ast.SoftLineBreak
import com.vladsch.flexmark.ast.Text
import com.vladsch.flexmark.util.ast.Node

/**
 * A paragraph holding nothing but one image is drawn as a full-width picture; any other paragraph
 * as markdown text.
 */
class ParagraphRenderer : IBlockRenderer<Paragraph> {
    @Composable
    override fun Invoke(node: Paragraph, modifier: Modifier) {
        val image = node.singleImage()
        if (image != null) {
            MarkdownImage(image, modifier.fillMaxWidth())
        } else {
            MarkdownText(node, modifier)
        }
    }
}

/**
 * The only image among the children, ignoring blank text and line breaks; null when there is no
 * image, more than one, or anything else.
 */
private fun Paragraph.singleImage(): Image? {
    var image: Image? = null
    var child: Node? = firstChild
    while (child != null) {
        when {
            child is Image && image == null -> image = child
            child is SoftLineBreak -> Unit
            child is Text && child.chars.isBlank() -> Unit
            else -> return null
        }
        child = child.next
    }
    return image
}
