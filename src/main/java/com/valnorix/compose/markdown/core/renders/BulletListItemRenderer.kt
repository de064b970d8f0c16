/*
 * Renders bullet list items through the shared list-item base, using ListItemMarkerRendererImpl
 * unless another marker renderer is given.
 */
package com.valnorix.compose.markdown.core.renders

import com.vladsch.flexmark.ast.BulletListItem

class BulletListItemRenderer(
    markerRenderer: ListItemMarkerRenderer<in BulletListItem> = ListItemMarkerRendererImpl()
) : BaseListItemRenderer<BulletListItem>(
    markerRenderer = markerRenderer
)
