/*
 * Contract for line-based markdown reading: suspending range or single-line reads returning
 * ReadResult, cache statistics, clearing and closing.
 */
package com.valnorix.compose.markdown.chunkloader

/**
 * 文件读取器接口
 * 定义从文件中读取markdown内容的核心操作
 */
interface IMarkdownFileReader {

    suspend fun readLines(startLine: Int, endLine: Int): ReadResult<List<String>>

    suspend fun readLine(lineNumber: Int): ReadResult<String>

    val cacheInfo: FileCacheInfo

    fun clearCache()

    fun close()
}
