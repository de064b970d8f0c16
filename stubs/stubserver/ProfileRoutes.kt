// Stand-in for the app's backend (see StubServer): profile updates, the tag groups users pick their
// tags from, and the profile fields of the user info (region names from the app's own region table).
package stubserver

import com.google.gson.Gson
import java.io.File
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** The tag groups the tests put there, as the app reads TagGroup (tabList of tabCode, tabName, picUrl). */
class ProfileState {
    val tagGroups = CopyOnWriteArrayList<Map<String, Any?>>()
}

private val profileStates = WeakHashMap<Backend, ProfileState>()
val Backend.profile: ProfileState get() = synchronized(profileStates) { profileStates.getOrPut(this) { ProfileState() } }

/** Region names by code: provinces, cities and districts of the region table the app ships. */
private val regionNames: Map<String, String> by lazy {
    fun collect(list: List<*>?, into: MutableMap<String, String>) {
        list.orEmpty().filterIsInstance<Map<*, *>>().forEach {
            into[it["code"].toString()] = it["name"].toString()
            collect(it["childList"] as? List<*>, into)
        }
    }
    mutableMapOf<String, String>().also { collect(Gson().fromJson(File("src/main/assets/address.json").readText(), List::class.java), it) }
}

/** The first day of the later sign in each month, and the signs from January on. */
private val signStarts = intArrayOf(20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22)
private val signs = listOf("摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座")

private fun constellation(birthday: String): String? {
    val (month, day) = Regex("\\d{4}-(\\d{2})-(\\d{2})").matchEntire(birthday)?.destructured ?: return null
    return signs[if (day.toInt() < signStarts[month.toInt() - 1]) month.toInt() - 1 else month.toInt()]
}

/** The profile fields of the user info: id, region names, constellation, tags and how full the profile is. */
internal fun User.profileInfo(): Map<String, Any?> {
    val filled = listOf(avatar, nickname, birthday, signature, genderType.takeIf { it in 1..2 }, provinceCode, tabs.ifEmpty { null })
    return mapOf(
        "id" to userKey, "provinceCode" to provinceCode, "provinceName" to provinceCode?.let { regionNames[it] },
        "cityCode" to cityCode, "cityName" to cityCode?.let { regionNames[it] },
        "districtCode" to districtCode, "districtName" to districtCode?.let { regionNames[it] },
        "constellation" to birthday?.let(::constellation), "userTab" to tabs,
        "fillDegree" to filled.count { it != null && it != "" } * 100 / filled.size,
    )
}

internal fun Backend.profileRoutes() {
    // Applies the fields sent (a field sent as null is cleared) and answers with the user info.
    route("POST", "nxcloud-app-user/c/app-c/v1/userApi/updateUserInfo") { req, session ->
        val user = session!!.user
        val body = req.json
        fun text(key: String) = body[key]?.toString()
        if ("nickname" in body) user.nickname = text("nickname").orEmpty()
        if ("avatar" in body) user.avatar = text("avatar")
        if ("birthday" in body) user.birthday = text("birthday")
        if ("signatureDescription" in body) user.signature = text("signatureDescription")
        if ("genderType" in body) user.genderType = (body["genderType"] as? Number)?.toInt() ?: 0
        if ("provinceCode" in body) user.provinceCode = text("provinceCode")
        if ("cityCode" in body) user.cityCode = text("cityCode")
        if ("districtCode" in body) user.districtCode = text("districtCode")
        if ("tabCodes" in body) {
            val known = profile.tagGroups.flatMap { (it["tabList"] as? List<*>).orEmpty() }.filterIsInstance<Map<String, Any?>>()
                .associateBy { it["tabCode"] }
            user.tabs = (body["tabCodes"] as? List<*>).orEmpty().mapNotNull { known[it] }
        }
        ok(user.info())
    }
    route("POST", "nxcloud-app-trade-base/c/app-c/v1/baseTab/getList") { req, _ ->
        val type = req.string("tabGroupType")
        ok(profile.tagGroups.filter { type == null || it["tabGroupType"] == type })
    }
}
