// Stand-in for the Easemob (Hyphenate) IM SDK (the IM server can't be had): the groups the signed-in
// user belongs to, as the IM server last listed them (at login and with each sync).
package com.hyphenate.chat

import java.util.concurrent.ConcurrentHashMap

class EMGroupManager internal constructor() {

    private val groups = ConcurrentHashMap<String, EMGroup>()

    /** The known group with this id, or null. */
    fun getGroup(groupId: String?): EMGroup? = groupId?.let { groups[it] }

    /** Replaces the known groups with the server's list of {groupId, groupName}. */
    internal fun update(list: List<*>) {
        val fresh = list.filterIsInstance<Map<*, *>>().map { EMGroup(it["groupId"] as String, it["groupName"] as String) }
        groups.keys.retainAll(fresh.map { it.groupId }.toSet())
        fresh.forEach { groups[it.groupId] = it }
    }

    internal fun clear() = groups.clear()
}
