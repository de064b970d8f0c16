package com.valnorix.compose.markdown.config

import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import com.valnorix.compose.markdown.ActionHandler

/**
 * 操作处理提供者
 */
val LocalActionHandlerProvider = staticCompositionLocalOf<ActionHandler?> { null }

/**
 * current action handler
 */
@Composable
fun currentActionHandler() = LocalActionHandlerProvider.current
