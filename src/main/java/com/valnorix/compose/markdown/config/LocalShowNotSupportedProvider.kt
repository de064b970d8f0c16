package com.valnorix.compose.markdown.config

import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * 是否显示不支持内容的提供者
 */
val LocalShowNotSupportedProvider = staticCompositionLocalOf { false }

/**
 * is show not supported
 */
@Composable
fun isShowNotSupported() = LocalShowNotSupportedProvider.current
