/*
 * Registers the named JavaScript bridge handlers on a BridgeWebView, so that page scripts can call
 * native features by name and get JSON replies through the CallBackFunction. Each handler reads
 * its arguments from the JSON string the page sends, with a default for each missing key, and then
 * either replies at once or replies after an asynchronous step finishes: a permission prompt, a
 * location fix, a gallery pick, an upload or a chat history fetch. The optional retCallBack lets
 * the host screen keep the callback for routes whose result comes back later. Handlers share no
 * state with each other, apart from values read from KVUtils, LocationManager and ActivityUtils.
 */
package me.torvarex.app.utils

import android.graphics.Bitmap
import androidx.lifecycle.findViewTreeLifecycleOwner
import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.toBitmap
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.JsonUtils
import com.blankj.utilcode.util.SizeUtils
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.hjq.permissions.permission.PermissionLists
import com.hyphenate.EMValueCallBack
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMCursorResult
import com.hyphenate.chat.EMFetchMessageOption
import com.hyphenate.chat.EMImageMessageBody
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMTextMessageBody
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.torvarex.app.bus.AppBus
import me.torvarex.app.bus.events.RefreshSocietyListEvent
import me.torvarex.app.common.ext.findActivity
import me.torvarex.app.common.ext.launch
import me.torvarex.app.common.ext.singleToast
import me.torvarex.app.deeplink.LinkOpener
import me.torvarex.app.gallery.Gallery
import me.torvarex.app.location.LocationManager
import me.torvarex.app.ui.web.entity.Location
import me.torvarex.app.ui.web.entity.UserLocation

/**
 * Stateless holder, so addDefaultHandler can be called once for each web view and each call
 * registers its own set of handlers.
 */
object DefaultBridgeHandlerCreator {

    /**
     * Call this before the page starts calling handlers; a handler name the page calls before
     * registration gets no native answer from this object.
     */
    fun addDefaultHandler(
        bridgeWebView: BridgeWebView,
        retCallBack: ((CallBackFunction) -> Unit)? = null
    ) {
        // Missing user fields are sent as empty strings, so the page always gets all five keys,
        // even when no user info is stored.
        bridgeWebView.registerHandler("UserInfo") { _, callBack ->
            val userInfo = KVUtils.getUserInfo()
            callBack?.onCallBack(
                GsonUtils.toJson(
                    mapOf(
                        "nickname" to (userInfo?.nickname ?: ""),
                        "avatar" to (userInfo?.avatar ?: ""),
                        "userKey" to (userInfo?.userKey ?: ""),
                        "token" to KVUtils.getToken(),
                        "refreshToken" to KVUtils.getString("refresh_token", "")
                    )
                )
            )
        }
        // A delta of 0 or 1 closes only the web view's own activity; larger values try to unwind
        // several screens.
        bridgeWebView.registerHandler("handleClose") { data, _ ->
            val delta = JsonUtils.getInt(data, "delta", 0)
            val activityList = ActivityUtils.getActivityList()
            if (delta > 1) {
                // Example: with 5 activities and delta 3, the activity at index 3 is kept and
                // finishToActivity finishes the ones above it (false means the target itself
                // stays). With only 3 activities, the else branch just closes the current screen.
                if (activityList.size > delta) {
                    val toAct = activityList.getOrNull(delta)
                    toAct?.also {
                        ActivityUtils.finishToActivity(it, false, true)
                    }
                } else {
                    bridgeWebView.context.findActivity()?.also {
                        it.finish()
                    }
                }
            } else {
                bridgeWebView.context.findActivity()?.also {
                    it.finish()
                }
            }
        }
        // Both arguments come from the page's JSON; routeParameter is forwarded to LinkOpener as
        // it is.
        bridgeWebView.registerHandler("routeTo") { data, callBack ->
            val routeName = JsonUtils.getString(data, "routeName")
            val routeParameter = JsonUtils.getString(data, "routeParameter")
            // For these two routes the host also receives the callback through retCallBack, so it
            // can reply once that screen returns its result; LinkOpener is still given the same
            // callback.
            if (routeName.contains("LBXScanViewController") || routeName.contains("LDChooseLoctVC")) {
                retCallBack?.invoke(callBack)
            }
            LinkOpener.openLink(
                bridgeWebView.context,
                routeName,
                routeParameter,
                callBackFunction = callBack
            )
        }
        // When userClick is false, the handler only reads a cached location and never prompts.
        // When it is true, it asks for fine location permission and waits for a fresh fix.
        bridgeWebView.registerHandler("userLocation") { data, callBack ->
            val userClick = JsonUtils.getBoolean(data, "userClick", false)
            val alertTitle = JsonUtils.getString(data, "alertTitle", "")
            val tipMessage = JsonUtils.getString(data, "tipMessage", "")
            val confirmStr = JsonUtils.getString(data, "confirmStr", "")
            val cancelStr = JsonUtils.getString(data, "cancelStr", "")
            // The custom settings dialog is only built when the page supplies a tip message;
            // otherwise PermissionHelper gets null and its own default behaviour applies.
            val bean = if (tipMessage.isEmpty()) {
                null
            } else {
                JsLocationPermissionTipsBean(
                    alertTitle,
                    tipMessage,
                    confirmStr,
                    cancelStr
                )
            }
            if (userClick.not()) {
                // replayCache holds the last emitted location, if any; an empty cache makes the
                // reply an empty string instead of JSON.
                LocationManager.locationFlow.replayCache.firstOrNull()?.also {
                    callBack.onCallBack(
                        GsonUtils.toJson(
                            UserLocation(
                                Location(it.latitude, it.longitude),
                                it.poiName ?: ""
                            )
                        )
                    )
                } ?: run {
                    callBack.onCallBack("")
                }
            } else {
                // Any exception thrown while requesting permission is swallowed here, and in that
                // case the page gets no reply.
                runCatching {
                    val permissions = arrayOf(PermissionLists.getAccessFineLocationPermission())
                    PermissionHelper.requestRuntimePermission(
                        context = bridgeWebView.context,
                        permissions = permissions,
                        customSettingsTip = bean,
                        onDenied = {
                            callBack.onCallBack("")
                        }
                    ) {
                        // Location updates are started first, so the flow collected below has
                        // something to emit.
                        LocationManager.startLocation()
                        // Collection is tied to the web view's lifecycle owner; if the view has no
                        // owner yet, nothing is collected and no reply is sent.
                        bridgeWebView.findViewTreeLifecycleOwner()?.launch {
                            // report the first fix, then stop collecting
                            LocationManager.locationFlow.collect {
                                callBack.onCallBack(
                                    GsonUtils.toJson(
                                        UserLocation(
                                            Location(it.latitude, it.longitude),
                                            it.poiName ?: ""
                                        )
                                    )
                                )
                                cancel()
                            }
                        }
                    }
                }
            }
        }

        // The status bar height is converted from pixels to dp; the other two values are read from
        // stored settings, falling back to 16 and 85 when they are missing.
        bridgeWebView.registerHandler("getDeviceInfo") { _, callBack ->
            callBack.onCallBack(
                GsonUtils.toJson(
                    mapOf(
                        "statusBarHeight" to SizeUtils.px2dp(BarUtils.getStatusBarHeight().toFloat()),
                        "bottomMargin" to KVUtils.getFloat("navigation_bar_height", 16f),
                        "tabbarHeight" to KVUtils.getFloat("home_bottom_bar_height", 85f)
                    )
                )
            )
        }
        // The event is written only after both calendar permissions are granted; no denial handler
        // is given, so a denial sends no reply from this handler.
        bridgeWebView.registerHandler("addCalendar") { data, callBack ->
            PermissionHelper.requestRuntimePermission(
                context = bridgeWebView.context,
                permissions = arrayOf(
                    PermissionLists.getReadCalendarPermission(),
                    PermissionLists.getWriteCalendarPermission()
                ),
                onGranted = {
                    //标题 开始时间 结束时间 备注
                    val title = JsonUtils.getString(data, "title", "")
                    val startDate = JsonUtils.getLong(data, "startDate", 0L)
                    val endDate = JsonUtils.getLong(data, "endDate", 0L)
                    val alarmTime = JsonUtils.getInt(data, "alarmTime", 5)
                    val loc = JsonUtils.getString(data, "url", "")
                    val description = JsonUtils.getString(data, "note", "")
                    CalendarUtils.addEventToCalendar(
                        bridgeWebView.context,
                        title,
                        startDate,
                        endDate,
                        alarmTime,
                        loc,
                        description
                    ) {
                        // The success reply is sent on the main thread after a 200 ms delay; the
                        // page only ever receives status "1" from this path.
                        MainScope().launch {
                            delay(200)
                            callBack.onCallBack(GsonUtils.toJson(mapOf("status" to "1")))
                        }
                    }
                })
        }
        // Builds a flat map: a flag, the stored show config string, and a fixed version string.
        bridgeWebView.registerHandler("getAppInfo") { data, callBack ->
            val dataModel = HashMap<String, Any>()
            val showConfig = KVUtils.getString(
                "show_config",
                ""
            )
            // Example: with 2 open activities fromHome is true, and with 3 it is false.
            dataModel["fromHome"] = ActivityUtils.getActivityList().size <= 2
            dataModel["appShow"] = showConfig
            dataModel["version"] = "2.2.0"
            callBack.onCallBack(GsonUtils.toJson(dataModel))
        }
        // A base64 payload takes priority over a URL. If both are blank, the user sees a failure
        // toast and the page gets no reply.
        bridgeWebView.registerHandler("saveAlbum") { data, callBack ->
            val base64 = JsonUtils.getString(data, "base64", "")
            val url = JsonUtils.getString(data, "url", "")
            if (base64.isBlank() && url.isBlank()) {
                singleToast("保存到相册失败")
                return@registerHandler
            }
            // Decoding, downloading and writing the file run on the IO dispatcher; each toast is
            // switched back to Main.
            MainScope().launch(Dispatchers.IO) {
                runCatching {
                    val bitmap = if (base64.isNotBlank())
                        ImageUtils.bytes2Bitmap(
                            EncodeUtils.base64Decode(
                                base64
                            )
                        ) else {
                        // The URL is loaded through the app-wide Coil loader; if the load yields
                        // no image, the bitmap is null and the save step decides the outcome.
                        val request = ImageRequest.Builder(bridgeWebView.context).data(url).build()
                        val loader = SingletonImageLoader.get(bridgeWebView.context)
                        val result = loader.execute(request)
                        result.image?.toBitmap()
                    }
                    // Saves as PNG into a fixed album name; a null file means the save failed, and
                    // it is reported like an exception.
                    val file = ImageUtils.save2Album(
                        bitmap,
                        "领地",
                        Bitmap.CompressFormat.PNG,
                        true
                    )
                    withContext(Dispatchers.Main) {
                        if (file == null) {
                            singleToast("保存到相册失败")
                        } else {
                            singleToast("保存成功")
                        }
                    }
                }.onFailure {
                    withContext(Dispatchers.Main) {
                        singleToast("保存到相册失败")
                    }
                }
            }
        }
        // Sends no reply to the page; it only broadcasts two one-shot events, one carrying the
        // full change and one carrying just the join flag under the "joinOrExitTerritory" tag.
        bridgeWebView.registerHandler("joinOrExitTerritory") { data, callBack ->
            val join = JsonUtils.getBoolean(data, "join", false)
            val preview = JsonUtils.getBoolean(data, "preview", false)
            val cover = JsonUtils.getString(data, "coverImage", "")
            val territoryId = JsonUtils.getString(data, "territoryId", "")
            AppBus.postOneShot(
                RefreshSocietyListEvent(
                    territoryId,
                    join,
                    cover,
                    preview
                )
            )
            // This second post lets listeners that only care about joining or leaving react
            // without handling RefreshSocietyListEvent.
            AppBus.postOneShot(join, "joinOrExitTerritory")
        }
        // Picks one image, with optional cropping, uploads it, and replies with its URL and
        // relative path; cancelling the picker sends no reply.
        bridgeWebView.registerHandler("openAlbum") { data, callBack ->
            val needCrop = JsonUtils.getBoolean(data, "crop", false)
            Gallery.create(bridgeWebView.context)
                .needCrop(needCrop)
                .single()
                .forResult {
                    it.firstOrNull()?.also {
                        MainScope().launch {
                            val ossBean = UploadMediaHelper.uploadFileOss(
                                it,
                                this
                            )
                            // A failed upload (null result) still produces a reply, with both
                            // fields as empty strings.
                            val url = ossBean?.url ?: ""
                            val relativePath = ossBean?.relativePath ?: ""
                            callBack.onCallBack(
                                GsonUtils.toJson(
                                    mapOf(
                                        "url" to url,
                                        "relativePath" to relativePath
                                    )
                                )
                            )
                        }
                    }
                }
        }
        // Replies in two stages: first the picked image as base64 with its local path as id, then,
        // after the upload, a separate "uploadUrl" call to the page carrying the same id, so the
        // page can match the two.
        bridgeWebView.registerHandler("openAlbumV2") { data, callBack ->
            val needCrop = JsonUtils.getBoolean(data, "crop", false)
            Gallery.create(bridgeWebView.context)
                .needCrop(needCrop)
                .needCompress(true)
                .single()
                .forResult {
                    it.firstOrNull()?.also {
                        MainScope().launch {
                            // If reading or encoding the file fails, the page gets an empty
                            // string, but the upload below is still attempted.
                            runCatching {
                                callBack.onCallBack(
                                    GsonUtils.toJson(
                                        mapOf(
                                            "base64" to EncodeUtils.base64Encode2String(
                                                File(
                                                    it.availablePath ?: ""
                                                ).readBytes()
                                            ),
                                            "id" to it.availablePath
                                        )
                                    )
                                )
                            }.onFailure {
                                callBack.onCallBack("")
                            }
                            // The "uploadUrl" call is made only when the upload returns a result,
                            // and it is sent without a response callback.
                            UploadMediaHelper.uploadFileOss(
                                it,
                                this
                            )?.also { ossBean ->
                                bridgeWebView.callHandler(
                                    "uploadUrl",
                                    GsonUtils.toJson(
                                        mapOf(
                                            "relativePath" to ossBean.relativePath,
                                            "id" to it.availablePath
                                        )
                                    ),
                                    null
                                )
                            }
                        }
                    }
                }
        }

        // Fetches one page of group chat history and saves fetched messages locally
        // (setIsSave(true)); pageSize defaults to 20 when the page omits it.
        bridgeWebView.registerHandler("getChatHistory") { data, callBack ->
            val option = EMFetchMessageOption().also { it.setIsSave(true) }
            val pageSize = JsonUtils.getInt(data, "pageSize", 20)
            val conversationId = JsonUtils.getString(data, "conversationId", "")
            EMClient.getInstance().chatManager().asyncFetchHistoryMessages(
                conversationId,
                EMConversation.EMConversationType.GroupChat,
                pageSize,
                "",
                option,
                object : EMValueCallBack<EMCursorResult<EMMessage>> {
                    // Each message becomes a map with its ext data, a type code and a body holding
                    // text and an image URL.
                    override fun onSuccess(value: EMCursorResult<EMMessage>) {
                        val list = arrayListOf<Map<String, Any?>>()
                        value.data.forEach { newItem ->
                            val map = linkedMapOf<String, Any?>()
                            map["ext"] = newItem.ext()
                            // Text messages get type 1; every other message type is reported as 2.
                            map["type"] = if (newItem.type == EMMessage.Type.TXT) 1 else 2
                            // Bodies that are not text get a fixed placeholder text; only image
                            // bodies supply a thumbnail URL, and all others get an empty string.
                            val text = (newItem.body as? EMTextMessageBody)?.message ?: "[图片]"
                            val url = (newItem.body as? EMImageMessageBody)?.thumbnailUrl ?: ""
                            map["body"] = mapOf("text" to text, "url" to url)
                            list.add(map)
                        }
                        // The list is reversed before encoding, so the page receives the messages
                        // in the opposite order from the fetch result.
                        val json = GsonUtils.toJson(list.reversed())
                        // The SDK callback may run off the main thread, so the reply is posted
                        // through a main-thread scope.
                        MainScope().launch { callBack.onCallBack(GsonUtils.toJson(json)) }
                    }

                    // Any fetch error is reported to the page as an empty string; the error code
                    // and message are not passed on.
                    override fun onError(error: Int, errorMessage: String?) {
                        MainScope().launch { callBack.onCallBack("") }
                    }

                }
            )
        }
    }

    /**
     * Carries the page-supplied title, message and button labels for the location permission
     * dialog; it is only created when tipMessage is non-empty.
     */
    data class JsLocationPermissionTipsBean(
        val alertTitle: String,
        val tipMessage: String,
        val confirmStr: String,
        val cancelStr: String
    )
}
