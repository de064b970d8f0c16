package com.valnorix.compose.markdown.chunkloader

import kotlinx.coroutines.CoroutineDispatcher

/**
 * 分块加载配置
 *
 * @property dispatcher where the file is read and parsed
 * @property linesPerRead how many lines one read takes from the file
 * @property chunkSize how many blocks make one chunk
 * @property preloadChunkCount load more once the visible nodes reach this many chunks from an end
 * @property maxLoadedChunks chunks kept in memory; beyond this the ones farthest from the visible
 * ones are dropped and read again when scrolled back to
 * @property cacheLineCount how many file lines the reader keeps cached
 */
data class ChunkLoaderConfig(
    val dispatcher: CoroutineDispatcher,
    val linesPerRead: Int = 200,
    val chunkSize: Int = 5,
    val preloadChunkCount: Int = 1,
    val maxLoadedChunks: Int = 40,
    val cacheLineCount: Int = 2000,
)
