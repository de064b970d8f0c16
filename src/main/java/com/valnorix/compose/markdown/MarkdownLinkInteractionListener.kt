package com.valnorix.compose.markdown

import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.LinkInteractionListener
import com.vladsch.flexmark.ast.Link

/**
 * Forwards a tap on a link span to the action handler, with the link node it came from.
 */
class MarkdownLinkInteractionListener(
    private val actionHandler: ActionHandler,
    private val link: Link,
) : LinkInteractionListener {
    override fun onClick(link: LinkAnnotation) {
        actionHandler.handleLinkClick(this.link)
    }
}
