package com.valnorix.compose.markdown.config

import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import com.valnorix.compose.markdown.render.RenderRegistry

/**
 * 渲染器注册表提供者
 */
val LocalRenderRegistryProvider = staticCompositionLocalOf { RenderRegistry.default() }

/**
 * current render registry
 */
@Composable
fun currentRenderRegistry() = LocalRenderRegistryProvider.current
