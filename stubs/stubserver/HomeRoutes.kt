// Stand-in for the app's backend, home area: map content points kept with their positions, the
// range query the home map makes around its centre, and POI details by code.
package stubserver

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.abs
import kotlin.math.pow

/** The home map's data: points (as the app reads MapContentInfo) and details by bizCode. */
class HomeState {
    /** Map content points; each needs "latitude" and "longitude" (numbers) and may carry bizPoiInfo. */
    val contents = CopyOnWriteArrayList<Map<String, Any?>>()

    /** POI details by bizCode, as the app reads PoiBottomSheetDetailBean. */
    val poiDetails = ConcurrentHashMap<String, Map<String, Any?>>()

    /** The bodies of the range queries received, oldest first. */
    val rangeQueries = CopyOnWriteArrayList<Map<String, Any?>>()
}

private val homeStates = ConcurrentHashMap<Backend, HomeState>()

val Backend.home: HomeState get() = homeStates.getOrPut(this) { HomeState() }

internal fun Backend.homeRoutes() {
    // Points within the span a phone screen shows around the centre at that zoom (a 256-px tile
    // spans 360/2^zoom degrees; about two tiles each way), of the asked type and categories.
    route("POST", "nxcloud-app-feed/c/app-c/v1/map/content/range/list") { req, _ ->
        home.rangeQueries += req.json
        val lat = (req.json["latitude"] as? Number)?.toDouble() ?: return@route fail(10001, "缺少纬度")
        val lng = (req.json["longitude"] as? Number)?.toDouble() ?: return@route fail(10001, "缺少经度")
        val zoom = (req.json["zoomLevel"] as? Number)?.toDouble() ?: return@route fail(10001, "缺少缩放级别")
        val span = 2 * 360.0 / 2.0.pow(zoom)
        val bizType = req.string("bizType").orEmpty()
        val categories = (req.json["categoryList"] as? List<*>).orEmpty().map { it.toString() }
        ok(home.contents.filter { point ->
            val info = point["bizPoiInfo"] as? Map<*, *>
            abs((point["latitude"] as Number).toDouble() - lat) <= span &&
                abs((point["longitude"] as Number).toDouble() - lng) <= span &&
                (bizType.isEmpty() || info?.get("bizType") == bizType) &&
                (categories.isEmpty() || info?.get("bizCategory") in categories)
        })
    }
    route("POST", "nxcloud-app-feed/c/app-c/v1/map/poi/detail") { req, _ ->
        val code = req.string("bizCode").orEmpty()
        val detail = home.poiDetails[code] ?: return@route fail(10005, "地点不存在: $code")
        if (detail["bizType"] != req.string("bizType")) return@route fail(10005, "地点类型不符: $code")
        ok(detail)
    }
}
