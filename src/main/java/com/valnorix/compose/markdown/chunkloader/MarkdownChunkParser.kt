/*
 * Reads a line range through the cached file reader, joins it into one markdown text, parses it
 * with the configured flexmark parser and slices the document's top-level Blocks into fixed-size
 * chunks. Parsing runs on the injected dispatcher. Block line numbers are relative to the parsed
 * text, so each chunk is shifted by the range's start line to map back into the file.
 */
package com.valnorix.compose.markdown.chunkloader

import com.valnorix.compose.markdown.config.MarkdownRenderConfig
import com.vladsch.flexmark.util.ast.Block
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

internal class MarkdownChunkParser(
    internal val renderConfig: MarkdownRenderConfig,
    private val dispatcher: CoroutineDispatcher
) {
    suspend fun parseRange(
        fileReader: CachedMarkdownFileReader,
        startLine: Int,
        endLine: Int,
        chunkSize: Int = 5,
        dropFirst: Boolean = true // 是否跳过第一块，默认为true（用于续读时避免重复），false（用于首次读取）
    ): List<MarkdownChunk>? =
        withContext(dispatcher) {
            try {
                // 从文件或缓存中读取行
                val readResult = fileReader.readLines(startLine, endLine)
                // A failed read, end of file or null data yields null, which differs from the
                // empty list returned when parsing throws.
                if (readResult !is ReadResult.Success || readResult.data == null) {
                    return@withContext null
                }

                val lines = readResult.data
                if (lines.isEmpty()) {
                    return@withContext null
                }

                // 组装为一段markdown文本
                val markdownContent = lines.joinToString("\n")

                // 使用Flexmark解析为包含段节点的Document对象
                val document = renderConfig.parser.parse(markdownContent)
                val chunks = mutableListOf<MarkdownChunk>()
                val currentChunkNodes = mutableListOf<Block>()
                // With dropFirst the first top-level node is skipped and the last is kept. Without
                // it the first is kept and the loop stops before the last child, so a single-child
                // document produces no chunks.
                var currentNode = if (dropFirst) {
                    // 跳过第一个块，避免与上次读取的最后一个块重复
                    document.firstChild?.next
                } else {
                    document.firstChild
                }
                // 遍历该Document对象的全部直属子节点
                while (currentNode != null && (if (dropFirst) true else currentNode != document.lastChild)) {
                    // dropFirst=true时，遍历到最后一个块（包含）
                    // dropFirst=false时，不包含最后一个块

                    // 按chunkSize个Block切分为若干个窗口chunk
                    if (currentNode is Block) {
                        currentChunkNodes.add(currentNode)
                    }
                    // 当前窗口已填满
                    if (currentChunkNodes.size >= chunkSize) {
                        // The copy is needed because the buffer is cleared on the next line.
                        // Example: 12 Blocks with chunkSize 5 give chunks of 5, 5 and 2.
                        val chunk = createChunk(currentChunkNodes.toList(), startLine)
                        chunks.add(chunk)
                        currentChunkNodes.clear()
                    }
                    currentNode = currentNode.next
                }
                // 处理剩余的节点（不足一个完整窗口）
                if (currentChunkNodes.isNotEmpty()) {
                    val chunk = createChunk(currentChunkNodes, startLine)
                    chunks.add(chunk)
                }

                chunks.filter { it.isValid() }
            } catch (e: Exception) {
                emptyList()
            }
        }

    private fun createChunk(
        blocks: List<Block>,
        baseLineNumber: Int
    ): MarkdownChunk {
        return MarkdownChunk(
            nodes = blocks,
            startLineNumber = blocks.first().startLineNumber + baseLineNumber,
            endLineNumber = blocks.last().endLineNumber + baseLineNumber
        )
    }
}
