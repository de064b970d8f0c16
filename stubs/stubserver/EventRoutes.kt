// Stand-in for the app's backend, event plaza: the published activities (events) the square pages
// through, with each one's likes taken from the shared like state (SocialRoutes).
package stubserver

import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** The events on the square, newest first; each needs a "code" and is read as EventPlazaContent. */
class EventState {
    val events = CopyOnWriteArrayList<Map<String, Any?>>()
}

private val eventStates = WeakHashMap<Backend, EventState>()
val Backend.events: EventState get() = synchronized(eventStates) { eventStates.getOrPut(this) { EventState() } }

internal fun Backend.eventRoutes() {
    route("POST", "nxcloud-app-feed/c/app-c/v1/activity/square") { req, session ->
        val pageNum = (req.json["pageNum"] as? Number)?.toInt() ?: 1
        val pageSize = (req.json["pageSize"] as? Number)?.toInt() ?: 20
        val userKey = session!!.user.userKey
        val all = events.events.toList()
        val page = all.drop((pageNum - 1) * pageSize).take(pageSize).map { event ->
            val likers = social.likers(event["code"].toString())
            event + mapOf(
                "isLike" to if (userKey in likers) 1 else 0,
                "likeCount" to likers.size.toString(),
                "likeUser" to likers.map { key -> mapOf("avatar" to users.values.firstOrNull { it.userKey == key }?.avatar) },
            )
        }
        ok(mapOf("list" to page, "total" to all.size))
    }
}
