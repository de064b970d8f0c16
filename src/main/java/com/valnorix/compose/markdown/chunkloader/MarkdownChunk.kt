/*
 * Holds a window of consecutive top-level flexmark Blocks and the file line range they cover; it
 * is valid only when non-empty with start not after end.
 */
package com.valnorix.compose.markdown.chunkloader

import com.vladsch.flexmark.util.ast.Block

data class MarkdownChunk(
    val nodes: List<Block>, // 本窗口中的所有直属Block子节点
    val startLineNumber: Int,   // 本窗口起始块的原始行号
    val endLineNumber: Int       // 本窗口结束块的原始行号
) {
    /**
     * 检查块是否有效
     */
    fun isValid(): Boolean {
        return nodes.isNotEmpty() && startLineNumber <= endLineNumber
    }
}
