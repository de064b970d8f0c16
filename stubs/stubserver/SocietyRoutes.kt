// Stand-in for the app's backend (see StubServer): society search, recommend and lookup by code.
package stubserver

import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList

class Society(val societyId: String, val societyCode: String, var societyName: String) {
    var coverImage: String = ""
    var memberCount: Long = 0
    var recommended = false

    /** The userKeys of the members. */
    val members: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()

    fun square() = mapOf(
        "societyId" to societyId, "societyName" to societyName, "coverImage" to coverImage, "memberCount" to memberCount,
    )

    fun detail() = mapOf(
        "societyId" to societyId, "societyCode" to societyCode, "societyName" to societyName, "coverImage" to coverImage,
        "memberCount" to memberCount.toString(),
    )
}

/** The societies the tests put there. */
class SocietyState {
    val societies = CopyOnWriteArrayList<Society>()
}

private val societyStates = WeakHashMap<Backend, SocietyState>()
val Backend.society: SocietyState get() = synchronized(societyStates) { societyStates.getOrPut(this) { SocietyState() } }

internal fun Backend.societyRoutes() {
    route("POST", "nxcloud-app-society/c/app-c/v1/society/pageList") { req, _ ->
        val name = req.string("societyName").orEmpty().trim()
        val pageNum = (req.json["pageNum"] as? Number)?.toInt() ?: 1
        val pageSize = (req.json["pageSize"] as? Number)?.toInt() ?: 20
        val found = society.societies.filter { name.isEmpty() || name in it.societyName }
        val page = found.drop((pageNum - 1) * pageSize).take(pageSize)
        ok(mapOf("list" to page.map { it.square() }, "total" to found.size))
    }
    route("POST", "nxcloud-app-society/c/app-c/v1/society/recommend/list") { _, _ ->
        ok(society.societies.filter { it.recommended }.map { it.detail() })
    }
    route("POST", "nxcloud-app-society/c/app-c/v1/society/detail") { req, _ ->
        val code = req.string("societyCode")
        val id = req.string("societyId") ?: req.string("id")
        val found = society.societies.firstOrNull { (code != null && it.societyCode.equals(code, true)) || (id != null && it.societyId == id) }
            ?: return@route fail(20001, "领地不存在")
        ok(found.detail())
    }
}
