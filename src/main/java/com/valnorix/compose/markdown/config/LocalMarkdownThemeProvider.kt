package com.valnorix.compose.markdown.config

import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import com.valnorix.compose.markdown.style.MarkdownTheme

/**
 * 主题提供者
 */
val LocalMarkdownThemeProvider = staticCompositionLocalOf { MarkdownTheme() }

/**
 * current theme
 */
@Composable
fun currentTheme() = LocalMarkdownThemeProvider.current
