/*
 * Maps node classes to the block renderers and inline string builders that draw them, and supplies
 * a shared default set. MarkdownContent asks getBlockRenderer for a node's class, and
 * buildStyleString asks getInlineNodeStringBuilder for each child. When a lookup returns null, the
 * caller falls back: MarkdownContent draws markdown text, and buildStyleString walks the children,
 * writes an unsupported marker, or appends plain text. Keys are exact classes, so a subclass of a
 * registered node class finds nothing unless it has its own entry.
 */
package com.valnorix.compose.markdown.render

import com.valnorix.compose.markdown.core.renders.AutoLinkNodeStringBuilder
import com.valnorix.compose.markdown.core.renders.BlockQuoteRenderer
import com.valnorix.compose.markdown.core.renders.BreakLineRenderer
import com.valnorix.compose.markdown.core.renders.BulletListItemRenderer
import com.valnorix.compose.markdown.core.renders.BulletListRenderer
import com.valnorix.compose.markdown.core.renders.ChildNodeStringBuilder
import com.valnorix.compose.markdown.core.renders.CodeNodeStringBuilder
import com.valnorix.compose.markdown.core.renders.CodeRenderer
import com.valnorix.compose.markdown.core.renders.DocumentRenderer
import com.valnorix.compose.markdown.core.renders.EmphasisNodeStringBuilder
import com.valnorix.compose.markdown.core.renders.HeadingRenderer
import com.valnorix.compose.markdown.core.renders.ImageNodeStringBuilder
import com.valnorix.compose.markdown.core.renders.LineBreakNodeStringBuilder
import com.valnorix.compose.markdown.core.renders.LinkNodeStringBuilder
import com.valnorix.compose.markdown.core.renders.OrderedListItemRenderer
import com.valnorix.compose.markdown.core.renders.OrderedListRenderer
import com.valnorix.compose.markdown.core.renders.ParagraphRenderer
import com.valnorix.compose.markdown.core.renders.StrongEmphasisNodeStringBuilder
import com.valnorix.compose.markdown.core.renders.TableCellNodeStringBuilder
import com.valnorix.compose.markdown.core.renders.TableRenderer
import com.valnorix.compose.markdown.core.renders.TextNodeStringBuilder
import com.vladsch.flexmark.ast.AutoLink
import com.vladsch.flexmark.ast.BlockQuote
import com.vladsch.flexmark.ast.BulletList
import com.vladsch.flexmark.ast.BulletListItem
import com.vladsch.flexmark.ast.Code
import com.vladsch.flexmark.ast.Emphasis
import com.vladsch.flexmark.ast.FencedCodeBlock
import com.vladsch.flexmark.ast.HardLineBreak
import com.vladsch.flexmark.ast.Heading
import com.vladsch.flexmark.ast.Image
import com.vladsch.flexmark.ast.IndentedCodeBlock
import com.vladsch.flexmark.ast.Link
import com.vladsch.flexmark.ast.OrderedList
import com.vladsch.flexmark.ast.OrderedListItem
import com.vladsch.flexmark.ast.Paragraph
import com.vladsch.flexmark.ast.SoftLineBreak
import com.vladsch.flexmark.ast.StrongEmphasis
import com.vladsch.flexmark.ast.Text
import com.vladsch.flexmark.ast.ThematicBreak
import com.vladsch.flexmark.ext.tables.TableBlock
import com.vladsch.flexmark.ext.tables.TableCell
import com.vladsch.flexmark.util.ast.Document
import com.vladsch.flexmark.util.ast.Node

/**
 * Which renderer draws each block node class and which builder turns each inline node class into
 * styled text. Lookups use the node's exact class.
 *
 * @property markdownTextRenderer when set, draws every markdown text in place of the default
 */
class RenderRegistry(
    private val blockRenderers: Map<Class<out Node>, IBlockRenderer<out Node>>,
    private val inlineNodeStringBuilders: Map<Class<out Node>, IInlineNodeStringBuilder<out Node>>,
    val markdownTextRenderer: MarkdownTextRenderer? = null,
) {

    /**
     * The cast is unchecked because the map type cannot tie each key class to its renderer's node
     * type. Callers rely on each entry pairing a class with a renderer for that same class, as
     * every default entry does.
     */
    @Suppress("UNCHECKED_CAST")
    fun getBlockRenderer(nodeClass: Class<out Node>): IBlockRenderer<Node>? =
        blockRenderers[nodeClass] as IBlockRenderer<Node>?

    @Suppress("UNCHECKED_CAST")
    fun getInlineNodeStringBuilder(nodeClass: Class<out Node>): IInlineNodeStringBuilder<Node>? =
        inlineNodeStringBuilders[nodeClass] as IInlineNodeStringBuilder<Node>?

    companion object {
        // Built on the first call to default() and then shared by all callers, so each renderer
        // and builder in it is one shared instance. Kotlin's lazy makes that first build
        // synchronized.
        private val DEFAULT: RenderRegistry by lazy {
            // Paragraph and Heading have entries in both maps, so they are drawn as blocks and can
            // also be walked as inline content. TableCell has only an inline entry;
            // TableRenderer's cell renderer draws cells. Image has no block entry:
            // ParagraphRenderer picks out a paragraph whose only content is one image, and every
            // other image goes through ImageNodeStringBuilder. A soft line break becomes a space
            // and a hard one a newline, so source lines "one" and "two" in one paragraph show as
            // "one two".
            RenderRegistry(
                blockRenderers = mapOf(
                    Document::class.java to DocumentRenderer(),
                    Paragraph::class.java to ParagraphRenderer(),
                    Heading::class.java to HeadingRenderer(),
                    BulletList::class.java to BulletListRenderer(),
                    OrderedList::class.java to OrderedListRenderer(),
                    BulletListItem::class.java to BulletListItemRenderer(),
                    OrderedListItem::class.java to OrderedListItemRenderer(),
                    FencedCodeBlock::class.java to CodeRenderer<FencedCodeBlock>(),
                    IndentedCodeBlock::class.java to CodeRenderer<IndentedCodeBlock>(),
                    BlockQuote::class.java to BlockQuoteRenderer(),
                    ThematicBreak::class.java to BreakLineRenderer(),
                    TableBlock::class.java to TableRenderer(),
                ),
                inlineNodeStringBuilders = mapOf(
                    Paragraph::class.java to ChildNodeStringBuilder<Paragraph>(),
                    Heading::class.java to ChildNodeStringBuilder<Heading>(),
                    TableCell::class.java to TableCellNodeStringBuilder(),
                    Text::class.java to TextNodeStringBuilder(),
                    Emphasis::class.java to EmphasisNodeStringBuilder(),
                    StrongEmphasis::class.java to StrongEmphasisNodeStringBuilder(),
                    Code::class.java to CodeNodeStringBuilder(),
                    Link::class.java to LinkNodeStringBuilder(),
                    AutoLink::class.java to AutoLinkNodeStringBuilder(),
                    Image::class.java to ImageNodeStringBuilder(),
                    SoftLineBreak::class.java to LineBreakNodeStringBuilder(" "),
                    HardLineBreak::class.java to LineBreakNodeStringBuilder("\n"),
                ),
            )
        }

        /**
         * The shared registry with the built-in renderers and builders.
         */
        fun default(): RenderRegistry = DEFAULT
    }
}
