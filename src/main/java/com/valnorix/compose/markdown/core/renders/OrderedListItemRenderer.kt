/*
 * Ordered list item renderer that adds nothing of its own and passes its marker renderer to
 * BaseListItemRenderer; the marker renderer defaults to ListItemMarkerRendererImpl.
 */
package com.valnorix.compose.markdown.core.renders

import com.vladsch.flexmark.ast.OrderedListItem

class OrderedListItemRenderer(
    markerRenderer: ListItemMarkerRenderer<OrderedListItem> = ListItemMarkerRendererImpl()
) : BaseListItemRenderer<OrderedListItem>(markerRenderer)
