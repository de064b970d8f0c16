/*
 * Resolves a theme from the config and exposes it through composition locals to the composables in
 * content, together with the config's render registry, its not-supported flag and the given action
 * handler.
 */
package com.valnorix.compose.markdown

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.text.font.FontWeight
import com.valnorix.compose.markdown.config.LocalActionHandlerProvider
import com.valnorix.compose.markdown.config.LocalMarkdownThemeProvider
import com.valnorix.compose.markdown.config.LocalRenderRegistryProvider
import com.valnorix.compose.markdown.config.LocalShowNotSupportedProvider
import com.valnorix.compose.markdown.config.MarkdownRenderConfig

/**
 * Provides the theme, render registry and action handler of [markdownRenderConfig] to the markdown
 * composables in [content]. With [isBold] the base text style is drawn bold.
 */
@Composable
fun MarkdownLocalProviders(
    markdownRenderConfig: MarkdownRenderConfig,
    isBold: Boolean = false,
    actionHandler: ActionHandler? = null,
    content: @Composable () -> Unit,
) {
    // Keyed on the config and isBold, so the bold copy is rebuilt only when one of them changes;
    // otherwise the same theme instance is kept across recompositions.
    val theme = remember(markdownRenderConfig, isBold) {
        val base = markdownRenderConfig.markdownTheme
        if (isBold) {
            base.copy(defaultTextStyle = base.defaultTextStyle.copy(fontWeight = FontWeight.Bold))
        } else {
            base
        }
    }
    // The action handler is provided even when it is null, so content sees null rather than a
    // handler from an outer provider.
    CompositionLocalProvider(
        LocalMarkdownThemeProvider provides theme,
        LocalRenderRegistryProvider provides markdownRenderConfig.renderRegistry,
        LocalActionHandlerProvider provides actionHandler,
        LocalShowNotSupportedProvider provides markdownRenderConfig.showNotSupported,
        content = content,
    )
}
