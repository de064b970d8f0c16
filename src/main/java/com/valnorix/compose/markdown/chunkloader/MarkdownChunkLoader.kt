package com.valnorix.compose.markdown.chunkloader

import com.valnorix.compose.markdown.ScrollDirection
import com.valnorix.compose.markdown.config.MarkdownRenderConfig
import com.vladsch.flexmark.util.ast.Block
import com.vladsch.flexmark.util.ast.Node
import java.io.File
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Loads a markdown file chunk by chunk as the list scrolls, and publishes the top-level blocks
 * loaded so far in [nodesFlow].
 *
 * Reads go forward from the end of the last loaded chunk. The last block of a read may be cut off
 * by the read's end, so it is left for the next read, except at the end of the file. When more than
 * [ChunkLoaderConfig.maxLoadedChunks] chunks are loaded, the ones far from the visible nodes are
 * dropped; their line ranges are kept so they can be parsed again when scrolled back to.
 */
class MarkdownChunkLoader(
    file: File,
    renderConfig: MarkdownRenderConfig,
    private val config: ChunkLoaderConfig,
) {
    private val fileReader = CachedMarkdownFileReader(file, config.cacheLineCount)
    private val parser = MarkdownChunkParser(renderConfig, config.dispatcher)
    private val mapper = NodeToChunkMapper()
    private val mutex = Mutex()

    /** Chunks in memory, in file order. */
    private val chunks = ArrayDeque<MarkdownChunk>()

    /** Line ranges of chunks dropped from the top, nearest last. */
    private val droppedBefore = ArrayDeque<IntRange>()

    /** Line ranges of chunks dropped from the bottom, nearest last. */
    private val droppedAfter = ArrayDeque<IntRange>()

    /** First line not yet covered by any chunk, loaded or dropped. */
    private var nextLine = 0
    private var reachedEnd = false

    private val _nodesFlow = MutableStateFlow<List<Node>>(emptyList())
    val nodesFlow: StateFlow<List<Node>> = _nodesFlow.asStateFlow()

    /**
     * Loads the first chunks of the file, replacing anything loaded before.
     */
    suspend fun loadInitialChunks() = mutex.withLock {
        chunks.clear()
        droppedBefore.clear()
        droppedAfter.clear()
        mapper.clear()
        nextLine = 0
        reachedEnd = false
        loadForward()
        publish()
    }

    /**
     * Loads the next chunks when the last visible node is near the end of what is loaded, or the
     * previous ones when the first visible node is near the start and the list scrolls up.
     */
    suspend fun loadMoreChunksIfNeeded(
        firstVisibleNode: Node,
        lastVisibleNode: Node,
        scrollDirection: ScrollDirection,
    ) = mutex.withLock {
        val firstChunk = mapper.getChunk(firstVisibleNode)
        val lastChunk = mapper.getChunk(lastVisibleNode)
        val firstIndex = firstChunk?.let { chunks.indexOf(it) } ?: -1
        val lastIndex = lastChunk?.let { chunks.indexOf(it) } ?: -1
        var changed = false
        if (scrollDirection != ScrollDirection.UP && lastIndex >= 0 &&
            lastIndex >= chunks.size - 1 - config.preloadChunkCount
        ) {
            changed = if (droppedAfter.isNotEmpty()) reloadAfter() else loadForward()
            if (changed) trimFront(keepFrom = firstIndex)
        } else if (scrollDirection == ScrollDirection.UP && firstIndex in 0..config.preloadChunkCount &&
            droppedBefore.isNotEmpty()
        ) {
            val added = reloadBefore()
            changed = added > 0
            if (changed) trimBack(keepUntil = lastIndex + added)
        }
        if (changed) publish()
    }

    /**
     * Reads onward from [nextLine] until at least one chunk comes back or the file ends; returns
     * whether chunks were added.
     */
    private suspend fun loadForward(): Boolean {
        if (reachedEnd) return false
        var lineCount = config.linesPerRead
        while (true) {
            val endLine = nextLine + lineCount
            val read = fileReader.readLines(nextLine, endLine)
            if (read !is ReadResult.Success) return false
            val atEnd = read.data.size < lineCount
            if (read.data.isEmpty()) {
                reachedEnd = true
                return false
            }
            val parsed = if (atEnd) {
                // At the end of the file no block can be cut off, so every block is kept.
                parseAll(nextLine, endLine)
            } else {
                parser.parseRange(fileReader, nextLine, endLine, config.chunkSize, dropFirst = false).orEmpty()
            }
            if (parsed.isNotEmpty()) {
                parsed.forEach { addLast(it) }
                nextLine = parsed.last().endLineNumber + 1
                if (atEnd) reachedEnd = true
                return true
            }
            if (atEnd) {
                reachedEnd = true
                return false
            }
            // A single block longer than the read: read more lines at once.
            lineCount *= 2
        }
    }

    /**
     * Parses the nearest chunk dropped from the top again; returns how many chunks came back.
     */
    private suspend fun reloadBefore(): Int {
        val range = droppedBefore.removeLastOrNull() ?: return 0
        val parsed = reparse(range)
        parsed.asReversed().forEach { addFirst(it) }
        return parsed.size
    }

    /**
     * Parses the nearest chunk dropped from the bottom again; returns whether it came back.
     */
    private suspend fun reloadAfter(): Boolean {
        val range = droppedAfter.removeLastOrNull() ?: return false
        val parsed = reparse(range)
        parsed.forEach { addLast(it) }
        return parsed.isNotEmpty()
    }

    /**
     * Parses exactly the blocks of a dropped range; its bounds are block bounds, so the same blocks
     * come back.
     */
    private suspend fun reparse(range: IntRange): List<MarkdownChunk> = parseAll(range.first, range.last + 1)

    /**
     * Parses lines startLine until endLine and keeps every block, in chunks of chunkSize blocks.
     */
    private suspend fun parseAll(startLine: Int, endLine: Int): List<MarkdownChunk> =
        withContext(config.dispatcher) {
            val read = fileReader.readLines(startLine, endLine)
            if (read !is ReadResult.Success || read.data.isEmpty()) return@withContext emptyList()
            val document = parser.renderConfig.parser.parse(read.data.joinToString("\n"))
            val blocks = mutableListOf<Block>()
            var node: Node? = document.firstChild
            while (node != null) {
                if (node is Block) blocks.add(node)
                node = node.next
            }
            blocks.chunked(config.chunkSize).map { chunkBlocks ->
                MarkdownChunk(
                    nodes = chunkBlocks,
                    startLineNumber = chunkBlocks.first().startLineNumber + startLine,
                    endLineNumber = chunkBlocks.last().endLineNumber + startLine,
                )
            }
        }

    /**
     * The file line a loaded node starts on. Top-level blocks start on different lines, so this is
     * unique among the loaded nodes and the same when a dropped chunk is parsed again.
     */
    fun startLineOf(node: Node): Int? = mapper.getChunk(node)?.let {
        it.startLineNumber + node.startLineNumber - it.nodes.first().startLineNumber
    }

    /**
     * Releases the file; the view calls it when it leaves this loader.
     */
    fun close() = fileReader.close()

    private fun addLast(chunk: MarkdownChunk) {
        chunks.addLast(chunk)
        mapper.addChunk(chunk)
    }

    private fun addFirst(chunk: MarkdownChunk) {
        chunks.addFirst(chunk)
        mapper.addChunk(chunk)
    }

    /**
     * Drops chunks from the top while too many are loaded, never the one at keepFrom or after it.
     */
    private fun trimFront(keepFrom: Int) {
        var removable = keepFrom.coerceAtLeast(0) - config.preloadChunkCount
        while (chunks.size > config.maxLoadedChunks && removable > 0) {
            val chunk = chunks.removeFirst()
            mapper.removeChunk(chunk)
            droppedBefore.addLast(chunk.startLineNumber..chunk.endLineNumber)
            removable--
        }
    }

    /**
     * Drops chunks from the bottom while too many are loaded, never the one at keepUntil or before
     * it.
     */
    private fun trimBack(keepUntil: Int) {
        while (chunks.size > config.maxLoadedChunks && chunks.size - 1 > keepUntil + config.preloadChunkCount) {
            val chunk = chunks.removeLast()
            mapper.removeChunk(chunk)
            droppedAfter.addLast(chunk.startLineNumber..chunk.endLineNumber)
        }
    }

    private fun publish() {
        _nodesFlow.value = chunks.flatMap { it.nodes }
    }
}
