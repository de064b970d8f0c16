// Stand-in for the Easemob (Hyphenate) IM SDK (the IM server can't be had): the groups this process
// knows. Groups come from the IM server, so with none to ask the store stays empty.
package com.hyphenate.chat

import java.util.concurrent.ConcurrentHashMap

class EMGroupManager internal constructor() {

    private val groups = ConcurrentHashMap<String, EMGroup>()

    /** The known group with this id, or null. */
    fun getGroup(groupId: String?): EMGroup? = groupId?.let { groups[it] }
}
