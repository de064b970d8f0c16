package com.valnorix.compose.markdown.util

import com.vladsch.flexmark.ast.BlockQuote
import com.vladsch.flexmark.ast.BulletListItem
import com.vladsch.flexmark.ast.ListItem
import com.vladsch.flexmark.ast.OrderedList
import com.vladsch.flexmark.ast.OrderedListItem
import com.vladsch.flexmark.util.ast.ContentNode
import com.vladsch.flexmark.util.ast.Node

/**
 * The plain text of a node: the content of a block without its markers, or the node's own chars.
 */
fun Node.contentText(): String =
    if (this is ContentNode) contentChars.toString() else chars.toString()

/**
 * Whether the node lies inside a block quote, at any depth.
 */
fun Node.isInQuoteBlock(): Boolean = getAncestorOfType(BlockQuote::class.java) != null

/**
 * The marker drawn before a list item: a bullet, or for an ordered item its number (counted from
 * the list's start number) and the list's delimiter, for example "3." or "3)".
 */
val ListItem.markerText: String
    get() = when (this) {
        is OrderedListItem -> {
            val list = parent as? OrderedList
            var index = 0
            var sibling: Node? = this.previous
            while (sibling != null) {
                if (sibling is ListItem) index++
                sibling = sibling.previous
            }
            val start = list?.startNumber ?: 1
            val delimiter = list?.delimiter ?: '.'
            "${start + index}$delimiter"
        }

        is BulletListItem -> "•"
        else -> openingMarker.toString()
    }
