// Stand-in for the app's backend, home area: map content points kept with their positions, the
// range query the home map makes around its centre, POI details by code, the show config by client
// version, red packets and their claims, NFT goods and holdings, and NFT orders.
package stubserver

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.max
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

    /** Show configs (a JSON text) by machineType, then by the client version they start at. */
    val showConfigs = ConcurrentHashMap<String, MutableMap<String, String>>()

    /** Red packets by instanceCode. */
    val redPackets = ConcurrentHashMap<String, RedPacket>()

    /** NFT goods by goodsCode, as the app reads NftGoodsDetails, each with the society it opens. */
    val nftGoods = ConcurrentHashMap<String, Pair<Map<String, Any?>, Map<String, Any?>>>()

    /** NFT instances held, by userKey: instanceCode by goodsCode. */
    val nftHoldings = ConcurrentHashMap<String, MutableMap<String, String>>()

    /** NFT orders: the buyer's userKey, the status and the order as the app reads AssetsOrderInfo. */
    val nftOrders = CopyOnWriteArrayList<Triple<String, String, Map<String, Any?>>>()
}

/**
 * A red packet sent by [owner]: [amount] split over [count] shares, claimed by userKey; with
 * [followRequired] only followers of the owner may claim.
 */
class RedPacket(
    val instanceCode: String, val owner: User, val title: String, val amount: Int, val count: Int,
    val followRequired: Boolean = false, val currencyType: String = "LZ",
) {
    /** The amount each user received, by userKey. */
    val claims = ConcurrentHashMap<String, Int>()
    var expired = false
}

/** Dotted version order, e.g. 2.10.0 after 2.9.1. */
private fun versionKey(version: String) = version.split('.').map { it.toIntOrNull() ?: 0 }

private fun newerThan(a: String, b: String): Boolean {
    val x = versionKey(a)
    val y = versionKey(b)
    for (i in 0 until max(x.size, y.size)) {
        val d = x.getOrElse(i) { 0 } - y.getOrElse(i) { 0 }
        if (d != 0) return d > 0
    }
    return false
}

private val homeStates = ConcurrentHashMap<Backend, HomeState>()

val Backend.home: HomeState get() = homeStates.getOrPut(this) { HomeState() }

internal fun Backend.homeRoutes() {
    // Points within the span a phone screen shows around the centre at that zoom (a 256-px tile
    // spans 360/2^zoom degrees; about two tiles each way), of the asked type and categories.
    route("POST", "nxcloud-app-feed/c/app-c/v1/map/content/range/list") { req, session ->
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
        }.map { withFollowStatus(it, session!!.user.userKey) })
    }
    route("POST", "nxcloud-app-feed/c/app-c/v1/map/poi/detail") { req, session ->
        val code = req.string("bizCode").orEmpty()
        val detail = home.poiDetails[code] ?: return@route fail(10005, "地点不存在: $code")
        if (detail["bizType"] != req.string("bizType")) return@route fail(10005, "地点类型不符: $code")
        // Likes of the content are the asker's and everyone's as kept by the social state.
        val content = detail["contentInfo"] as? Map<*, *>
        val contentCode = content?.get("code")?.toString() ?: return@route ok(detail)
        ok(detail + ("contentInfo" to content + mapOf(
            "isLike" to social.isLiked(contentCode, session!!.user.userKey), "likeCount" to social.likers(contentCode).size,
        )))
    }
    // The show config for the client's machine type: the one for the newest version not newer than
    // the client's configVersion.
    route("POST", "nxcloud-app-user/c/app-c/v1/systemConfigApi/getConfigByClientVersion") { req, _ ->
        val machine = req.header("machineType").orEmpty()
        val version = req.header("configVersion") ?: return@route fail(10001, "缺少版本")
        val (from, content) = home.showConfigs[machine].orEmpty().entries
            .filter { !newerThan(it.key, version) }
            .maxWithOrNull { a, b -> if (newerThan(a.key, b.key)) 1 else if (newerThan(b.key, a.key)) -1 else 0 }
            ?.let { it.key to it.value } ?: return@route fail(10004, "无配置: $machine $version")
        ok(mapOf("clientType" to machine, "configVersion" to from, "configName" to "ShowConfig", "configContent" to content))
    }
    route("POST", "nxcloud-app-redPacket/c/app-c/v1/redPacketApi/getRedPacketInfo") { req, session ->
        val packet = home.redPackets[req.string("instanceCode").orEmpty()] ?: return@route fail(40001, "红包不存在")
        val user = session!!.user
        val status = when {
            packet.claims.containsKey(user.userKey) -> "RECEIVE"
            packet.expired -> "EXPIRE"
            packet.claims.size >= packet.count -> "COMPLETE"
            else -> "WAITRECEIVE"
        }
        ok(mapOf(
            "instanceCode" to packet.instanceCode, "instanceStatus" to status, "redPackageType" to packet.currencyType,
            "sendCode" to packet.owner.userKey, "title" to packet.title, "taskFlag" to packet.followRequired,
            "followFlag" to social.isFollowing(user.userKey, packet.owner.userKey),
            "sendUseInfo" to mapOf("avatar" to packet.owner.avatar, "nickname" to packet.owner.nickname, "userKey" to packet.owner.userKey),
        ))
    }
    // A claim takes an equal part of what is left (the last share takes the rest).
    route("POST", "nxcloud-app-redPacket/c/app-c/v1/redPacketRecordApi/claimRedPacket") { req, session ->
        val packet = home.redPackets[req.string("instanceCode").orEmpty()] ?: return@route fail(40001, "红包不存在")
        val user = session!!.user
        synchronized(packet) {
            if (packet.claims.containsKey(user.userKey)) return@route fail(40002, "已领取过该红包")
            if (packet.expired) return@route fail(40003, "红包已过期")
            val left = packet.count - packet.claims.size
            if (left <= 0) return@route fail(40004, "红包已被领完")
            if (packet.followRequired && !social.isFollowing(user.userKey, packet.owner.userKey)) {
                return@route fail(40005, "请先关注该用户")
            }
            val amount = (packet.amount - packet.claims.values.sum()) / left
            packet.claims[user.userKey] = amount
            ok(mapOf("currencyType" to packet.currencyType, "instanceCode" to packet.instanceCode, "receiveAmount" to amount, "receiveUser" to user.userKey))
        }
    }
    // An NFT goods with the society it opens; code is the asker's instance of it, blank when not held.
    route("POST", "nxcloud-app-assets/c/app-c/v1/assets/instance/detail") { req, session ->
        val code = req.string("goodsCode").orEmpty()
        val (goods, society) = home.nftGoods[code] ?: return@route fail(50001, "藏品不存在: $code")
        ok(mapOf("code" to home.nftHoldings[session!!.user.userKey]?.get(code).orEmpty(), "goods" to goods, "society" to society))
    }
    route("POST", "nxcloud-app-assets/c/app-c/v1/assets/order/page") { req, session ->
        val status = req.string("status")
        val orders = home.nftOrders.filter { it.first == session!!.user.userKey && (status == null || it.second == status) }
        val size = (req.json["pageSize"] as? Number)?.toInt() ?: 10
        val page = (req.json["pageNum"] as? Number)?.toInt() ?: 1
        val list = if (req.json["isPage"] == false) orders else orders.drop((page - 1) * size).take(size)
        ok(mapOf("list" to list.map { it.third }, "total" to orders.size))
    }
}

/**
 * The point as [viewer] sees it: a poster's followStatus is 2 when the viewer follows them, 3 when
 * both follow each other, else 0 (the viewer's own points keep theirs).
 */
private fun Backend.withFollowStatus(point: Map<String, Any?>, viewer: String): Map<String, Any?> {
    val info = point["bizPoiInfo"] as? Map<*, *> ?: return point
    val userInfo = info["userInfo"] as? Map<*, *> ?: return point
    val poster = userInfo["userKey"]?.toString() ?: return point
    if (poster == viewer) return point
    val status = when {
        !social.isFollowing(viewer, poster) -> 0
        social.isFollowing(poster, viewer) -> 3
        else -> 2
    }
    return point + ("bizPoiInfo" to info + ("userInfo" to userInfo + ("followStatus" to status)))
}
