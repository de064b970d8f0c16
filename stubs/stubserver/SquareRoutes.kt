// Stand-in for the app's backend (see StubServer): the society square's moments (newest first, paged
// by the last id seen, optionally only those of joined societies) and the joined societies' rail.
package stubserver

import java.text.SimpleDateFormat
import java.util.Date
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

/** One moment of a society; [detail] holds the type's own object under its key (e.g. "dropNft"). */
class Moment(val id: Long, val society: Society, val messageType: String, val messageTitle: String, val detail: Map<String, Any?>) {
    val createTime: String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())

    fun item() = mapOf(
        "id" to id, "societyId" to society.societyId, "societyName" to society.societyName, "coverImage" to society.coverImage,
        "messageType" to messageType, "messageTitle" to messageTitle, "messageCreateTime" to createTime,
    ) + detail
}

class SquareState {
    private val nextId = AtomicLong(1)
    val moments = CopyOnWriteArrayList<Moment>()

    /** Posts a moment of [society]; later moments are newer. */
    fun post(society: Society, messageType: String, messageTitle: String, detail: Map<String, Any?> = emptyMap()) =
        Moment(nextId.getAndIncrement(), society, messageType, messageTitle, detail).also { moments += it }
}

private val squareStates = WeakHashMap<Backend, SquareState>()
val Backend.square: SquareState get() = synchronized(squareStates) { squareStates.getOrPut(this) { SquareState() } }

internal fun Backend.squareRoutes() {
    route("POST", "nxcloud-app-society/c/app-c/v1/society/message/scrollList") { req, session ->
        val userKey = session!!.user.userKey
        val lastId = req.string("lastId")?.toDoubleOrNull()?.toLong()
        val pageSize = (req.json["pageSize"] as? Number)?.toInt() ?: 20
        val onlyJoined = req.json["isJoin"] == true
        val found = square.moments.filter { !onlyJoined || userKey in it.society.members }.sortedByDescending { it.id }
        val page = found.filter { lastId == null || it.id < lastId }.take(pageSize)
        ok(mapOf("list" to page.map { it.item() }, "total" to found.size, "lastId" to (page.lastOrNull()?.id?.toString() ?: req.string("lastId").orEmpty())))
    }
    route("POST", "nxcloud-app-society/c/app-c/v1/society/square/join/pageList") { req, session ->
        val userKey = session!!.user.userKey
        val pageNum = (req.json["pageNum"] as? Number)?.toInt() ?: 1
        val pageSize = (req.json["pageSize"] as? Number)?.toInt() ?: 20
        val joined = society.societies.filter { userKey in it.members }
        val page = joined.drop((pageNum - 1) * pageSize).take(pageSize)
        ok(mapOf("list" to page.map { it.detail() - "memberCount" }, "total" to joined.size))
    }
}
