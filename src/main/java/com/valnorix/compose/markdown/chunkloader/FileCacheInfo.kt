package com.valnorix.compose.markdown.chunkloader

/**
 * 文件缓存信息数据类
 */
data class FileCacheInfo(
    val cacheSize: Int,
    val maxCacheSize: Int,
    val currentReaderLine: Int,
    val isReaderOpen: Boolean,
    val loadFactor: Float,
    val hitRate: Float = 0f,
    val missRate: Float = 0f
)
