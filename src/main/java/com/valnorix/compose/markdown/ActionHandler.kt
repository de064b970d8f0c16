package com.valnorix.compose.markdown

import com.vladsch.flexmark.ast.Link
import com.vladsch.flexmark.util.ast.Node

/**
 * Receives the user actions the markdown view cannot complete by itself.
 */
interface ActionHandler {
    /**
     * A copy button was tapped; node is the whole block (a code block or a table).
     */
    fun handleCopyClick(node: Node)

    /**
     * A link was tapped; the handler decides how to open it.
     */
    fun handleLinkClick(link: Link)
}
