/*
 * Adapts a flexmark Document to the block renderer interface by passing the node and modifier
 * straight to the Document composable.
 */
package com.valnorix.compose.markdown.core.renders

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.valnorix.compose.markdown.render.IBlockRenderer
import com.vladsch.flexmark.util.ast.Document

public class DocumentRenderer : IBlockRenderer<Document> {
    @Composable
    override fun Invoke(node: Document, modifier: Modifier) {
        Document(node,modifier)
    }
}
