// Stand-in for the app's backend (see StubServer): its state and the endpoints, by area.
package stubserver

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

class User(val phone: String, val userKey: String = "u" + phone.takeLast(4) + Random.nextInt(1000, 9999)) {
    var nickname: String = "用户" + phone.takeLast(4)
    var registered = false
    var genderType = 0
    var birthday: String? = null
    var avatar: String? = null
    var signature: String? = null
    /** Whether the user has opened the digital asset account (the user centre shows the holdings then). */
    var openAsset: Boolean? = null
    var provinceCode: String? = null
    var cityCode: String? = null
    var districtCode: String? = null
    /** The user's tags as the tag groups list them (tabCode, tabName, picUrl); see ProfileRoutes. */
    var tabs: List<Map<String, Any?>> = emptyList()

    fun info() = mapOf(
        "userKey" to userKey, "phoneNum" to phone, "nickname" to nickname, "genderType" to genderType,
        "birthday" to birthday, "avatar" to avatar, "signatureDescription" to signature, "registerFlag" to !registered, "isOpenAsset" to openAsset,
    ) + profileInfo()
}

class Session(val user: User, val token: String, val refreshToken: String) {
    var expired = false
}

class Backend(private val server: StubServer) {
    private val routes = HashMap<String, (Request, Session?) -> Reply>()
    private val needsLogin = HashSet<String>()

    val users = ConcurrentHashMap<String, User>()
    val sessions = ConcurrentHashMap<String, Session>()
    val smsCodes = ConcurrentHashMap<String, String>()

    /** Configs by key, as the app's getConfigByKey reads them (sysContent is a JSON text). */
    val configs = ConcurrentHashMap<String, String>()

    /** Files served under /files/NAME (APKs, uploads). */
    val files = ConcurrentHashMap<String, ByteArray>()

    init {
        userRoutes()
        configRoutes()
        societyRoutes()
        userCenterRoutes()
        homeRoutes()
        aiRoutes()
        socialRoutes()
        uploadRoutes()
        imRoutes()
        profileRoutes()
        eventRoutes()
        squareRoutes()
        videoRoutes()
        publishRoutes()
    }

    fun route(method: String, path: String, login: Boolean = true, handler: (Request, Session?) -> Reply) {
        routes["$method $path"] = handler
        if (login) needsLogin += "$method $path"
    }

    fun handle(request: Request): Reply {
        if (request.method == "GET" && request.path.startsWith("files/")) {
            val bytes = files[request.path.removePrefix("files/")] ?: return Reply(404, "text/plain", "not found".toByteArray())
            return Reply(200, "application/octet-stream", bytes)
        }
        val key = "${request.method} ${request.path}"
        var template = key
        var handler = routes[key]
        if (handler == null) {
            for ((candidate, candidateHandler) in routes) {
                val match = Regex(candidate.replace(Regex("\\{[^/]+}"), "([^/]+)")).matchEntire(key) ?: continue
                request.params = match.groupValues.drop(1)
                template = candidate
                handler = candidateHandler
                break
            }
        }
        handler ?: return Reply(404, "application/json", fail(404, "no such endpoint: ${request.path}").body)
        val session = request.header("nxCloudToken")?.let { sessions[it] }
        if (template in needsLogin) {
            if (session == null) return fail(11011, "登录已失效，请重新登录")
            if (session.expired) return fail(11012, "登录已过期，请重新登录")
        }
        return handler(request, session)
    }

    /** A new token; a refresh passes the user's refresh token on, which stays valid as the app keeps it. */
    fun issueSession(user: User, refreshToken: String = UUID.randomUUID().toString()): Session =
        Session(user, UUID.randomUUID().toString(), refreshToken).also { sessions[it.token] = it }

    private fun userRoutes() {
        route("POST", "nxcloud-app-user/c/app-c/v1/messageManagement/sendSms", login = false) { req, _ ->
            val mobile = req.string("mobile").orEmpty()
            if (!Regex("1\\d{10}").matches(mobile)) return@route fail(10001, "手机号格式不正确")
            val code = Random.nextInt(0, 10000).toString().padStart(4, '0')
            smsCodes[mobile] = code
            server.log("SMS to $mobile: code $code")
            ok(true)
        }
        route("POST", "nxcloud-app-user/app-c/v1/verifyMobile/getMobile", login = false) { req, _ ->
            val number = com.mobile.auth.gatewayauth.PhoneNumberAuthHelper.numberForToken(req.string("accessToken").orEmpty())
                ?: return@route fail(10002, "一键登录令牌无效")
            ok(mapOf("phoneNumber" to number))
        }
        route("POST", "nxcloud-app-user/c/app-c/v1/auth/login", login = false) { req, _ ->
            val phone = req.string("userIdent").orEmpty()
            val code = req.string("code").orEmpty()
            val valid = when (req.string("type")) {
                "mobile" -> smsCodes[phone] == code
                "verifyMobile" -> com.mobile.auth.gatewayauth.PhoneNumberAuthHelper.numberForToken(code) == phone
                else -> false
            }
            if (!valid) return@route fail(10003, "验证码错误")
            smsCodes.remove(phone)
            val user = users.getOrPut(phone) { User(phone) }
            val firstLogin = !user.registered
            user.registered = true
            val session = issueSession(user)
            server.log("login ${user.userKey} ($phone)${if (firstLogin) ", new user" else ""}")
            ok(mapOf(
                "token" to session.token, "refreshToken" to session.refreshToken, "genderType" to user.genderType,
                "registerFlag" to firstLogin, "nickname" to user.nickname, "birthday" to user.birthday,
            ))
        }
        route("POST", "nxcloud-app-user/c/app-c/v1/auth/refreshToken", login = false) { req, _ ->
            val old = sessions.values.firstOrNull { it.refreshToken == req.header("refreshToken") }
                ?: return@route fail(11011, "登录已失效，请重新登录")
            sessions.remove(old.token)
            val session = issueSession(old.user, old.refreshToken)
            ok(mapOf("token" to session.token, "refreshToken" to session.refreshToken))
        }
        route("POST", "nxcloud-app-user/c/app-c/v1/auth/logout") { _, session ->
            sessions.remove(session!!.token)
            ok()
        }
        route("POST", "nxcloud-app-user/c/app-c/v1/auth/getCurrentUserInfo") { _, session -> ok(session!!.user.info() + socialCounts(session.user)) }
        route("POST", "nxcloud-app-user/c/app-c/v1/userApi/getBaseUserInfo") { _, session -> ok(session!!.user.info()) }
    }

    private fun configRoutes() {
        route("GET", "nxcloud-app-user/c/app-c/v1/systemConfigApi/getConfigByKey/{key}", login = false) { req, _ ->
            val key = req.params.first()
            val content = configs[key] ?: return@route fail(10004, "配置不存在: $key")
            ok(mapOf("sysKey" to key, "sysName" to key, "sysContent" to content))
        }
    }
}
