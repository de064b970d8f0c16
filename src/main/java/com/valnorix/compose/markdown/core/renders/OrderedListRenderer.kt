/*
 * Adds nothing to ListRenderer beyond binding it to OrderedList nodes.
 */
package com.valnorix.compose.markdown.core.renders

import com.vladsch.flexmark.ast.OrderedList

class OrderedListRenderer : ListRenderer<OrderedList>()
