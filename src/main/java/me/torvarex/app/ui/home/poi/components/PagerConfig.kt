/*
 * Pairs a pager's total page count with its starting page.
 */
package me.torvarex.app.ui.home.poi.components

internal data class PagerConfig(val pageCount: Int, val initialPage: Int)
