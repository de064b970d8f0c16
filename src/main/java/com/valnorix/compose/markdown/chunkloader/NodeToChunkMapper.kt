/*
 * Indexes each Block of an added chunk back to its owning chunk, so a rendered node can find its
 * window.
 */
package com.valnorix.compose.markdown.chunkloader

import com.vladsch.flexmark.util.ast.Node

/**
 * 管理Node到Chunk的映射关系
 */
internal class NodeToChunkMapper {
    private val nodeToChunkMap = mutableMapOf<Node, MarkdownChunk>()

    /**
     * 为窗口中的所有Block子节点建立映射
     */
    fun addChunk(chunk: MarkdownChunk) {
        chunk.nodes.forEach { blockNode ->
            nodeToChunkMap[blockNode] = chunk
        }
    }

    /**
     * 获取某个Node所属的Chunk
     */
    fun getChunk(node: Node): MarkdownChunk? {
        return nodeToChunkMap[node]
    }

    /**
     * 移除某个Chunk的所有映射
     */
    fun removeChunk(chunk: MarkdownChunk) {
        // Keys are deleted by this chunk's own nodes, so a node later re-added under another chunk
        // loses that mapping too.
        chunk.nodes.forEach { blockNode ->
            nodeToChunkMap.remove(blockNode)
        }
    }

    /**
     * 清空所有映射
     */
    fun clear() {
        nodeToChunkMap.clear()
    }
}
