/*
 * Combines a flexmark parser with the tables extension, a theme and the default renderer registry
 * into one immutable config, which only the nested builder can create.
 */
package com.valnorix.compose.markdown.config

import com.valnorix.compose.markdown.render.RenderRegistry
import com.valnorix.compose.markdown.style.MarkdownTheme
import com.vladsch.flexmark.ext.tables.TablesExtension
import com.vladsch.flexmark.parser.Parser
import com.vladsch.flexmark.util.data.MutableDataSet

/**
 * Everything needed to parse and draw markdown: the parser (with tables), the theme and the
 * renderers. Build it with [Builder].
 */
class MarkdownRenderConfig private constructor(
    val parser: Parser,
    val markdownTheme: MarkdownTheme,
    val renderRegistry: RenderRegistry,
    val showNotSupported: Boolean,
) {

    class Builder {
        /**
         * Stays a fresh MarkdownTheme() unless markdownTheme is called before build.
         */
        private var markdownTheme: MarkdownTheme = MarkdownTheme()

        fun markdownTheme(markdownTheme: MarkdownTheme) = apply { this.markdownTheme = markdownTheme }

        /**
         * Each call builds a new parser. Only the theme can be chosen: the registry is always the
         * default one, and showNotSupported is always false.
         */
        fun build(): MarkdownRenderConfig {
            val options = MutableDataSet()
                .set(Parser.EXTENSIONS, listOf(TablesExtension.create()))
            return MarkdownRenderConfig(
                parser = Parser.builder(options).build(),
                markdownTheme = markdownTheme,
                renderRegistry = RenderRegistry.default(),
                showNotSupported = false,
            )
        }
    }
}
