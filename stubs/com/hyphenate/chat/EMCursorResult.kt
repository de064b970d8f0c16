// Stand-in for the Easemob (Hyphenate) IM SDK (the IM server can't be had): one page of a paged
// fetch and the cursor to fetch the next page from.
package com.hyphenate.chat

class EMCursorResult<T>(val data: List<T>, val cursor: String?)
