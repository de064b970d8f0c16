package me.torvarex.im.feature.chat.interfaces

import android.view.View

/**
 * Taps on the items of the chat input's extend menu (the "+" panel).
 */
interface OnChatExtendMenuItemClickListener {
    /**
     * itemId is the id of the tapped item, for example R.id.extend_item_picture. Returns true
     * when the tap was handled.
     */
    fun onChatExtendMenuItemClick(view: View?, itemId: Int): Boolean
}
