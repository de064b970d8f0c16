/*
 * Load outcome: a singleton Success, or Error carrying a message and an optional cause.
 */
package com.valnorix.compose.markdown.chunkloader

/**
 * 加载结果
 */
sealed class LoadResult {
    object Success : LoadResult()
    data class Error(val message: String, val cause: Throwable? = null) : LoadResult()
}
