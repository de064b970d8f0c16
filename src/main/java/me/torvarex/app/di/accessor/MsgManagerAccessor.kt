package me.torvarex.app.di.accessor

import me.torvarex.app.utils.MsgManager

/**
 * Gives implementing classes read-only access to a MsgManager through IMManager.
 */
interface MsgManagerAccessor {
    val IMManager: MsgManager
}
