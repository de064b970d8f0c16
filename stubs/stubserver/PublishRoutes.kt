// Stand-in for the app's backend, publish area: posts and their media, the @ list of followed users,
// merchants and what a society can link, service types, VOD upload credentials, AI writing uses and
// the order service that sells them (a billing service: orders stay unpaid until a test pays them).
package stubserver

import java.util.UUID
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** One published post, as the publish call sent it. */
class Post(
    val contentCode: String, val userKey: String, val type: String, val mediaType: String, val title: String,
    /** The text with each @mention as "@nickname". */
    val text: String,
    /** The userKeys the post mentions. */
    val mentions: List<String>,
    /** The media: url, relativePath, width, height (as sent). */
    val media: List<Map<String, Any?>>,
    val societyIds: List<String>, val relations: List<Map<String, Any?>>,
    val address: String?, val latitude: Double?, val longitude: Double?,
    val videoId: String?, val startTime: String?, val endTime: String?,
)

/** A merchant society's shop: the society it belongs to, its owner and where it is. */
class Merchant(
    val societyId: String, val ownerUserKey: String, val merchantCode: String, val shopName: String,
    val address: String, val latitude: Double, val longitude: Double, val societyType: String = "MERCHANT",
)

/** A video the VOD service was asked to take: its id and the credentials it was given. */
class VodVideo(val videoId: String, val userKey: String, val fileName: String, val uploadAddress: String, val uploadAuth: String)

/** Goods sold for AI writing uses: [number] uses per purchase, at [price] LDE. */
class AiGoods(val spuCode: String, val skuCode: String, val spuName: String, val price: Int, val shopCode: String, val number: Int)

/** An order of the user's; PAYING until paid, COMPLETE once paid. */
class Order(val orderNo: String, val userKey: String, val goods: AiGoods, val count: Int, val orderType: String = "VIRTUAL_AI_NUMBER") {
    @Volatile var state = "PAYING"
}

class PublishState {
    /** Published posts, oldest first; the publish call holds this list's lock while it stores one. */
    val posts = CopyOnWriteArrayList<Post>()
    val merchants = CopyOnWriteArrayList<Merchant>()

    /** Service types for supply/demand posts: a top-level name with its children (id to name). */
    val serviceTypes = ConcurrentHashMap<String, Map<Int, String>>(mapOf(
        "生活服务" to mapOf(101 to "家政保洁", 102 to "维修安装"),
        "教育培训" to mapOf(201 to "课程辅导", 202 to "兴趣培训"),
    ))
    val videos = ConcurrentHashMap<String, VodVideo>()
    val orders = CopyOnWriteArrayList<Order>()
    val goods = ConcurrentHashMap<String, AiGoods>(mapOf(
        "SPU_AI_NUMBER001" to AiGoods("SPU_AI_NUMBER001", "SKU_AI_NUMBER001", "AI帮写次数", 10, "SHOP_PLATFORM", 5),
    ))

    /** Usable LDE by userKey. */
    val lde = ConcurrentHashMap<String, Double>()

    /** AI writing uses left by userKey; a user starts with [FREE_AI_USES]. */
    val aiUses = ConcurrentHashMap<String, Int>()

    private val codes = AtomicInteger()
    fun nextCode(prefix: String) = prefix + codes.incrementAndGet().toString().padStart(6, '0')

    /** The payment coming through for [orderNo]: the order completes, its price is taken and its uses added. */
    fun pay(orderNo: String) {
        val order = orders.first { it.orderNo == orderNo && it.state == "PAYING" }
        lde.merge(order.userKey, -order.goods.price.toDouble() * order.count, { a, b -> a + b })
        aiUses.merge(order.userKey, order.goods.number * order.count, { a, b -> a + b })
        order.state = "COMPLETE"
    }

    companion object {
        const val FREE_AI_USES = 3
        /** LDE given for a user's first post. */
        const val FIRST_POST_REWARD = 10
    }
}

private val publishStates = WeakHashMap<Backend, PublishState>()
val Backend.publish: PublishState get() = synchronized(publishStates) { publishStates.getOrPut(this) { PublishState() } }

private val vodSecret = UUID.randomUUID().toString()

private fun vodAuth(address: String): String {
    val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(vodSecret.toByteArray(), "HmacSHA256")) }
    return java.util.Base64.getEncoder().encodeToString(mac.doFinal(address.toByteArray()))
}

private fun Backend.userByKey(userKey: String) = users.values.firstOrNull { it.userKey == userKey }

private fun Map<String, Any?>.int(key: String, default: Int) = (this[key] as? Number)?.toInt() ?: default

private fun <T> page(items: List<T>, req: Request): List<T> {
    val pageNum = req.json.int("pageNum", 1).coerceAtLeast(1)
    val pageSize = req.json.int("pageSize", 20)
    return items.drop((pageNum - 1) * pageSize).take(pageSize)
}

/** The stored object a url of OSS_HOST names, or null. */
private fun Backend.storedFile(url: String?): ByteArray? =
    url?.takeIf { it.startsWith(OSS_HOST) }?.let { files[it.removePrefix(OSS_HOST)] }

/** What the stand-in sees in a stored picture: its shape and its main colour. */
private fun describeImage(bytes: ByteArray): String? {
    val image = javax.imageio.ImageIO.read(bytes.inputStream()) ?: return null
    val shape = when {
        image.width > image.height -> "横幅"
        image.width < image.height -> "竖幅"
        else -> "方形"
    }
    var r = 0L; var g = 0L; var b = 0L
    for (x in 0 until image.width) for (y in 0 until image.height) {
        val rgb = image.getRGB(x, y)
        r += rgb shr 16 and 0xff; g += rgb shr 8 and 0xff; b += rgb and 0xff
    }
    val n = image.width.toLong() * image.height
    val (ar, ag, ab) = Triple(r / n, g / n, b / n)
    val colour = when {
        maxOf(ar, ag, ab) - minOf(ar, ag, ab) < 40 -> if (ar > 200) "白色" else if (ar < 60) "黑色" else "灰色"
        ar >= ag && ar >= ab -> "红色"
        ag >= ar && ag >= ab -> "绿色"
        else -> "蓝色"
    }
    return "一张${shape}的${colour}照片"
}

/** The post text written for [motion] and [tone] from the pictures and the user's words. */
private fun aiText(pictures: List<String>, words: String, motion: String?, tone: String?): String {
    val seen = pictures.joinToString("和").ifEmpty { "眼前的一切" }
    val said = words.trim().ifEmpty { "想和大家分享" }
    val mood = tone ?: "平常"
    return when (motion) {
        "潮流" -> "#${mood}日常# 打卡$seen！$said，冲就完事了～"
        "正式" -> "今日记录：$seen。$said。此刻心情：$mood。"
        "平衡" -> "分享$seen：$said，整体感觉很$mood。"
        else -> "今天随手拍了$seen，$said，心情$mood～"
    }
}

internal fun Backend.publishRoutes() {
    route("POST", "nxcloud-app-feed/c/app-c/v1/feedContent/publish") { req, session ->
        val user = session!!.user
        val type = req.string("type")?.takeIf { it in setOf("GENERAL", "ACTIVITY", "SUPPLY_DEMAND") }
            ?: return@route fail(10001, "发布类型不正确")
        val mediaType = req.string("mediaType") ?: "PICTURE"
        @Suppress("UNCHECKED_CAST")
        val media = (req.json["mediaRes"] as? List<Map<String, Any?>>).orEmpty()
        val videoId = req.string("videoId")
        if (mediaType == "VIDEO") {
            val video = videoId?.let { publish.videos[it] }
            if (video == null || video.userKey != user.userKey) return@route fail(30010, "视频不存在")
        } else {
            if (media.isEmpty()) return@route fail(30011, "请上传图片")
            if (media.any { storedFile(it["path"]?.toString()) == null || it["path"] != OSS_HOST + it["relativePath"] }) {
                return@route fail(30012, "图片未上传")
            }
        }
        @Suppress("UNCHECKED_CAST")
        val format = (req.json["contentFormat"] as? List<Map<String, Any?>>).orEmpty()
        val mentions = format.filter { it["type"] == "at" }.map { it["contentId"].toString() }
        if (mentions.any { userByKey(it) == null }) return@route fail(30013, "提及的用户不存在")
        val societyIds = (req.json["societyIds"] as? List<*>).orEmpty().map { it.toString() }
        if (societyIds.any { id -> society.societies.none { it.societyId == id && user.userKey in it.members } }) {
            return@route fail(30014, "未加入该领地")
        }
        val title = req.string("title").orEmpty()
        if (type != "GENERAL" && title.isBlank()) return@route fail(30015, "请填写标题")
        if (type == "SUPPLY_DEMAND") {
            val serviceType = req.json.int("serviceTypeId", -1)
            if (publish.serviceTypes.values.none { serviceType in it } || req.string("servicePrice").isNullOrBlank()) {
                return@route fail(30016, "请选择服务类型和价格")
            }
        }
        @Suppress("UNCHECKED_CAST")
        val location = req.json["location"] as? Map<String, Any?>
        @Suppress("UNCHECKED_CAST")
        val relations = (req.json["relationInfo"] as? List<Map<String, Any?>>).orEmpty()
        val post = Post(
            publish.nextCode("CT"), user.userKey, type, mediaType, title,
            format.joinToString("") { if (it["type"] == "at") "@" + it["content"] else it["content"].toString() },
            mentions, media, societyIds, relations, req.string("address"),
            (location?.get("latitude") as? Number)?.toDouble(), (location?.get("longitude") as? Number)?.toDouble(),
            videoId, req.string("startTime").takeIf { type == "ACTIVITY" }, req.string("endTime").takeIf { type == "ACTIVITY" },
        )
        val (count, first) = synchronized(publish.posts) {
            val first = publish.posts.none { it.userKey == user.userKey }
            publish.posts += post
            publish.posts.count { it.userKey == user.userKey } to first
        }
        // A user's first post earns LDE.
        val rewards = if (first) {
            publish.lde.merge(user.userKey, PublishState.FIRST_POST_REWARD.toDouble(), { a, b -> a + b })
            listOf(mapOf("id" to 1, "rewardNum" to PublishState.FIRST_POST_REWARD, "rewardType" to "LDE"))
        } else emptyList()
        ok(mapOf("conNum" to count, "rewardList" to rewards, "userKey" to user.userKey, "contentCode" to post.contentCode, "type" to type))
    }
    // The @ list: the users this user follows.
    route("POST", "nxcloud-app-user/c/app-c/v1/bizUserFollow/queryPage") { req, session ->
        val followed = social.following(session!!.user.userKey).mapNotNull { userByKey(it) }.sortedBy { it.userKey }
        ok(mapOf(
            "list" to page(followed, req).map { mapOf("userKey" to it.userKey, "avatar" to it.avatar, "nickName" to it.nickname) },
            "total" to followed.size,
        ))
    }
    route("POST", "nxcloud-app-feed/c/app-c/v1/supply/demand/queryTypeList") { _, _ ->
        var id = 0
        ok(publish.serviceTypes.entries.sortedBy { it.key }.map { (name, children) ->
            mapOf("id" to ++id, "name" to name, "children" to children.entries.sortedBy { it.key }.map { mapOf("id" to it.key, "name" to it.value) })
        })
    }
    // The societies the user joined, as the link dialog lists them.
    route("POST", "nxcloud-app-feed/c/app-c/v1/feedContent/findTerritory") { req, session ->
        val userKey = session!!.user.userKey
        val joined = synchronized(society.societies) { society.societies.filter { userKey in it.members } }
        ok(mapOf("list" to page(joined, req).map { s ->
            val merchant = publish.merchants.firstOrNull { it.societyId == s.societyId }
            s.detail() + mapOf(
                "isJoin" to true, "societyType" to (merchant?.societyType ?: "PERSONAL"),
                "isCreator" to (merchant?.ownerUserKey == userKey), "managementEntityCode" to merchant?.merchantCode,
                "merchantInfo" to merchant?.let { mapOf("address" to it.address, "latitude" to it.latitude, "longitude" to it.longitude) },
            )
        }, "total" to joined.size))
    }
    // What a society can link, by type: 1 its shops, 2 its activities, 4 collectibles, 5 goods.
    route("POST", "nxcloud-app-feed/c/app-c/v1/feedContent/findTerritoryRelation") { req, _ ->
        val societyId = req.string("societyId") ?: return@route fail(10001, "缺少领地")
        val (key, items) = when (req.json.int("type", 0)) {
            1 -> "shop" to publish.merchants.filter { it.societyId == societyId }.map {
                mapOf("shopName" to it.shopName, "managementEntityCode" to it.merchantCode)
            }
            2 -> "activity" to publish.posts.filter { it.type == "ACTIVITY" && societyId in it.societyIds }.map {
                mapOf(
                    "contentCode" to it.contentCode, "name" to it.title, "startTime" to it.startTime, "endTime" to it.endTime,
                    "address" to it.address, "mediaType" to it.mediaType, "mediaRes" to it.media,
                )
            }
            4 -> "goods" to emptyList<Map<String, Any?>>()
            5 -> "disSpuGoods" to emptyList<Map<String, Any?>>()
            else -> return@route fail(10001, "不支持的关联类型")
        }
        ok(mapOf(key to page(items, req), "total" to items.size))
    }
    // The society of the signed-in user's shop (the user centre's showcase); none for a user without a shop.
    route("GET", "nxcloud-app-society/c/app-c/v1/society/current") { _, session ->
        val merchant = publish.merchants.firstOrNull { it.ownerUserKey == session!!.user.userKey } ?: return@route ok(null)
        val s = society.societies.firstOrNull { it.societyId == merchant.societyId } ?: return@route ok(null)
        ok(s.detail() + mapOf(
            "isCreator" to true, "isJoin" to true, "societyType" to merchant.societyType,
            "managementEntityCode" to merchant.merchantCode, "merchantCode" to merchant.merchantCode,
        ))
    }
    route("GET", "nxcloud-app-society/c/app-c/v1/society/merchant/current") { _, session ->
        val merchant = publish.merchants.firstOrNull { it.ownerUserKey == session!!.user.userKey }
            ?: return@route fail(20002, "当前用户不是商家")
        val s = society.societies.firstOrNull { it.societyId == merchant.societyId } ?: return@route fail(20001, "领地不存在")
        ok(mapOf(
            "societyId" to s.societyId, "societyCode" to s.societyCode, "societyName" to s.societyName, "coverImage" to s.coverImage,
            "societyType" to merchant.societyType, "managementEntityCode" to merchant.merchantCode,
            "shopCount" to publish.merchants.count { it.societyId == s.societyId },
            "activityCount" to publish.posts.count { it.type == "ACTIVITY" && s.societyId in it.societyIds },
            "merchantInfo" to mapOf("address" to merchant.address, "latitude" to merchant.latitude, "longitude" to merchant.longitude),
        ))
    }
    route("POST", "nxcloud-app-feed/c/app-c/v1/feedContent/aiUserNum") { _, session ->
        ok(publish.aiUses.getOrPut(session!!.user.userKey) { PublishState.FREE_AI_USES })
    }
    // AI writing: one use per text, streamed as "data:{code,data,msg}" lines.
    route("POST", "c/v1/ai-agent/flux/imgToText") { req, session ->
        val userKey = session!!.user.userKey
        fun line(code: Int, data: String, msg: String = "") = "data:" + com.google.gson.Gson().toJson(mapOf("code" to code, "data" to data, "msg" to msg)) + "\n\n"
        val left = publish.aiUses.getOrPut(userKey) { PublishState.FREE_AI_USES }
        val body = if (left <= 0) line(1, "", "AI帮写次数已用完，请购买")
        else {
            val urls = (req.json["imgUrlList"] as? List<*>).orEmpty().map { it.toString() }
            val pictures = urls.map { url -> storedFile(url)?.let { describeImage(it) } }
            if (pictures.any { it == null }) line(2, "", "图片无法读取")
            else {
                publish.aiUses.merge(userKey, -1, { a, b -> a + b })
                @Suppress("UNCHECKED_CAST")
                val model = req.json["ugcPromptModel"] as? Map<String, Any?>
                aiText(pictures.filterNotNull(), req.string("userMessage").orEmpty(), model?.get("userInputMotion")?.toString(), model?.get("userExpression")?.toString())
                    .chunked(8).joinToString("") { line(0, it) }
            }
        }
        // The whole event stream goes out as one body with a fixed length, so the client gets
        // every "data:" line at once rather than one part at a time, as a Reply with parts and
        // pauseMs would send them.
        Reply(200, "text/event-stream", body.toByteArray())
    }
    route("POST", "nxcloud-app-order/c/app-c/v1/COrder/queryUserOrderList") { req, session ->
        val mine = publish.orders.filter {
            it.userKey == session!!.user.userKey && (req.string("state") == null || it.state == req.string("state")) &&
                (req.string("orderType") == null || it.orderType == req.string("orderType"))
        }.reversed()
        ok(mapOf("list" to page(mine, req).map { mapOf("orderNo" to it.orderNo, "state" to it.state, "spuName" to it.goods.spuName) }, "total" to mine.size))
    }
    route("POST", "nxcloud-app-bfi/c/app-c/v1/account/assets") { _, session ->
        val usable = publish.lde[session!!.user.userKey] ?: 0.0
        ok(mapOf("LDE" to mapOf(
            "balanceAmt" to usable, "usableAmt" to usable, "frozenAmt" to 0.0, "code" to "LDE", "typeCode" to "LDE", "typeName" to "领钻", "status" to "NORMAL",
        )))
    }
    route("POST", "nxcloud-app-goods/c/app-c/v1/CThird/selectAIInfo") { req, _ ->
        val goods = publish.goods[req.string("spuCode")] ?: return@route fail(40001, "商品不存在")
        ok(mapOf(
            "spuCode" to goods.spuCode, "skuCode" to goods.skuCode, "spuName" to goods.spuName, "price" to goods.price,
            "shopCode" to goods.shopCode, "number" to goods.number, "detail" to "购买后增加${goods.number}次AI帮写",
        ))
    }
    // Starts the payment of an order; the payment is not made here, so the order stays unpaid.
    route("POST", "nxcloud-app-order/c/app-c/v1/COrder/userInitiateOrderMakesPayment") { req, session ->
        @Suppress("UNCHECKED_CAST")
        val buy = (req.json["buyInfo"] as? List<Map<String, Any?>>)?.singleOrNull() ?: return@route fail(10001, "缺少购买信息")
        val goods = publish.goods[buy["spuCode"]]?.takeIf { it.skuCode == buy["skuCode"] && it.shopCode == req.string("shopCode") }
            ?: return@route fail(40001, "商品不存在")
        val order = Order(publish.nextCode("OD"), session!!.user.userKey, goods, buy.int("number", 1))
        publish.orders += order
        ok(mapOf("orderNo" to order.orderNo, "isPayLz" to false, "message" to "订单未支付"))
    }
    // VOD upload credentials for one video file.
    route("POST", "nxcloud-app-feed/c/v1/vod/upload/video/info") { req, session ->
        val fileName = req.string("fileName")?.takeIf { it.isNotBlank() } ?: return@route fail(10001, "缺少文件名")
        val videoId = UUID.randomUUID().toString().replace("-", "")
        val address = "vod/${session!!.user.userKey}/$videoId/$fileName"
        val video = VodVideo(videoId, session.user.userKey, fileName, address, vodAuth(address))
        publish.videos[videoId] = video
        ok(mapOf("requestId" to UUID.randomUUID().toString(), "uploadAddress" to address, "uploadAuth" to video.uploadAuth, "videoId" to videoId))
    }
}
