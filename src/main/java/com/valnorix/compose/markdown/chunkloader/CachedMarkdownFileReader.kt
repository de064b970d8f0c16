package com.valnorix.compose.markdown.chunkloader

import java.io.BufferedReader
import java.io.File
import java.io.IOException

/**
 * Reads lines of a markdown file by 0-based line number, keeping the most recently read lines in
 * an LRU cache. Reading forward continues from the open reader; reading backward reopens the file.
 */
class CachedMarkdownFileReader(
    private val file: File,
    private val maxCacheSize: Int = 2000,
) : IMarkdownFileReader {

    private val cache = object : LinkedHashMap<Int, String>(16, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Int, String>?): Boolean =
            size > maxCacheSize
    }
    private val lock = Any()
    private var reader: BufferedReader? = null

    /** Number of the line the open reader returns next. */
    private var readerLine = 0
    private var endOfFileLine: Int? = null
    private var hits = 0L
    private var misses = 0L

    /**
     * Lines startLine until endLine (exclusive). Fewer lines come back when the file ends first,
     * none when startLine is past the end.
     */
    override suspend fun readLines(startLine: Int, endLine: Int): ReadResult<List<String>> = synchronized(lock) {
        try {
            val lines = mutableListOf<String>()
            for (lineNumber in startLine.coerceAtLeast(0) until endLine) {
                val line = lineAt(lineNumber) ?: break
                lines.add(line)
            }
            ReadResult.Success(lines)
        } catch (e: IOException) {
            @Suppress("UNCHECKED_CAST")
            ReadResult.Error(e, "Failed to read ${file.name}: ${e.message}") as ReadResult<List<String>>
        }
    }

    override suspend fun readLine(lineNumber: Int): ReadResult<String> = synchronized(lock) {
        try {
            val line = lineAt(lineNumber)
            @Suppress("UNCHECKED_CAST")
            if (line != null) ReadResult.Success(line) else ReadResult.EndOfFile as ReadResult<String>
        } catch (e: IOException) {
            @Suppress("UNCHECKED_CAST")
            ReadResult.Error(e, "Failed to read ${file.name}: ${e.message}") as ReadResult<String>
        }
    }

    override val cacheInfo: FileCacheInfo
        get() = synchronized(lock) {
            val total = hits + misses
            FileCacheInfo(
                cacheSize = cache.size,
                maxCacheSize = maxCacheSize,
                currentReaderLine = readerLine,
                isReaderOpen = reader != null,
                loadFactor = cache.size.toFloat() / maxCacheSize,
                hitRate = if (total == 0L) 0f else hits.toFloat() / total,
                missRate = if (total == 0L) 0f else misses.toFloat() / total,
            )
        }

    override fun clearCache() = synchronized(lock) {
        cache.clear()
        hits = 0
        misses = 0
    }

    override fun close() = synchronized(lock) {
        reader?.close()
        reader = null
        readerLine = 0
    }

    /**
     * The line at lineNumber, or null past the end of the file.
     */
    private fun lineAt(lineNumber: Int): String? {
        cache[lineNumber]?.let {
            hits++
            return it
        }
        misses++
        endOfFileLine?.let { if (lineNumber >= it) return null }
        if (reader == null || lineNumber < readerLine) {
            reader?.close()
            reader = file.bufferedReader()
            readerLine = 0
        }
        val open = reader!!
        while (readerLine <= lineNumber) {
            val line = open.readLine()
            if (line == null) {
                endOfFileLine = readerLine
                return null
            }
            cache[readerLine] = line
            readerLine++
            if (readerLine - 1 == lineNumber) return line
        }
        return null
    }
}
