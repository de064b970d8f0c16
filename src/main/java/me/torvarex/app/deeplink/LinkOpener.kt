/*
 * Routes a link string plus a JSON parameter string to in-app screens, WeChat shares, a WeChat
 * mini-program launch or the generic router. openLink tests the link for a series of substrings in
 * a fixed order, and the first match wins; anything unmatched is handed to TheRouter as a route
 * path. Share branches report to a JS bridge callback with "0" for success and "1" for failure,
 * and the share listener reads that callback from the object's field, so openLink stores it before
 * any share starts. jumpCheck is a separate gate that sends the user to the launcher, to login or
 * to home before it runs the granted action.
 */
package me.torvarex.app.deeplink

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri

import com.amap.api.maps.model.LatLng
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.JsonUtils
import com.blankj.utilcode.util.LogUtils
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.hjq.permissions.permission.PermissionLists
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.therouter.TheRouter
import com.therouter.router.Navigator
import com.therouter.router.interceptor.NavigationCallback
import com.umeng.socialize.Config
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMMin
import com.umeng.socialize.media.UMWeb

import me.torvarex.app.common.ext.logoutUser
import me.torvarex.app.common.ext.singleToast
import me.torvarex.app.common.ext.singleToastDelay
import me.torvarex.app.navigation.ChatNav
import me.torvarex.app.navigation.LoginNav
import me.torvarex.app.navigation.MainNav
import me.torvarex.app.navigation.proxy.NavTask
import me.torvarex.app.navigation.PublishNav
import me.torvarex.app.navigation.QrCodeNav
import me.torvarex.app.navigation.SocietyNav
import me.torvarex.app.navigation.UserCenterNav
import me.torvarex.app.navigation.WebNav
import me.torvarex.app.navigation.param.PublishParam
import me.torvarex.app.ui.address.PoiActivity
import me.torvarex.app.ui.home.activity.HomeActivity
import me.torvarex.app.ui.home.components.HomeTab
import me.torvarex.app.ui.web.entity.ShareMiniProgramBean
import me.torvarex.app.utils.CacheUtils
import me.torvarex.app.utils.KVUtils
import me.torvarex.app.utils.PermissionHelper
import me.torvarex.app.utils.UrlBuilder

object LinkOpener {

    /**
     * Shared across calls. Each non-empty openLink call overwrites it, and umShareCallback reads
     * it only when the share SDK reports back, so a result goes to whichever callback was stored
     * last.
     */
    var callBackFunction: CallBackFunction? = null
    /**
     * Returns true once a branch has started navigation, a share or a launch. It returns false for
     * an empty link, for missing required keys, or when any exception is thrown. The keys expected
     * in param depend on the branch that matches.
     */
    fun openLink(
        context: Context,
        link: String,
        param: String,
        needPending: Boolean = false,
        callBackFunction: CallBackFunction? = null
    ): Boolean {
        // This returns before the field is assigned, so an empty link leaves the previously stored
        // callback in place.
        if (link.isEmpty()) {
            return false
        }
        this.callBackFunction=callBackFunction
        try {
            // Matching uses contains, not equality, so a link that holds several keys takes the
            // earliest branch in this chain.
            if (link.contains("LDActivitiesPublicVC") || link.contains("LDConnectionsPublishVC") || link.contains(
                    "LDPublishVC"
                )
            ) {
                // An empty param gives a default PublishParam. Malformed JSON that makes Gson
                // throw is caught by the outer catch, and openLink returns false.
                var param = if (param.isEmpty()) {
                    PublishParam()
                } else {
                    GsonUtils.fromJson(param, PublishParam::class.java)
                }

                // showImageUrl arrives as base64 image data. It is decoded, written to a
                // timestamped JPEG in the cache, and swapped for that file's path, so the publish
                // screen receives a path rather than the encoded bytes. If the save fails, nothing
                // opens.
                param.showImageUrl?.let {
                    val bitmap = ImageUtils.bytes2Bitmap(EncodeUtils.base64Decode(it))
                    val cacheFile =
                        CacheUtils.createCacheFile("publish_share_img_${System.currentTimeMillis()}.jpg")
                    if (ImageUtils.save(bitmap, cacheFile, Bitmap.CompressFormat.JPEG)) {
                        param = param.copy(showImageUrl = cacheFile.absolutePath)
                    } else {
                        return false
                    }
                }
                (NavTask(PublishNav::class.java).context(context).pending(needPending).create())
                    .apply {
                        // LDActivitiesPublicVC opens activity, LDConnectionsPublishVC opens
                        // server, and the remaining key, LDPublishVC, opens normal.
                        when {
                            link.contains("LDActivitiesPublicVC") -> {
                                activity(param)
                            }

                            link.contains("LDConnectionsPublishVC") -> {
                                server(param)
                            }

                            else -> {
                                normal(param)
                            }
                        }
                    }
                return true
            } else if (link.contains("Base/pushTabbar")) {

                // A missing tab key and an unrecognised name both fall back to MAP. For example,
                // {"tab":"land"} selects HomeTab.TORVAREX.ordinal.
                val jumpTab = JsonUtils.getString(param, "tab", "map")

                val targetIndex = when (jumpTab) {
                    "ido" -> {
                        HomeTab.IDO.ordinal
                    }

                    "map" -> {
                        HomeTab.MAP.ordinal
                    }

                    "land" -> {
                        HomeTab.TORVAREX.ordinal
                    }

                    "mine" -> {
                        HomeTab.CENTER.ordinal
                    }

                    "task" -> {
                        HomeTab.TASK.ordinal
                    }

                    else -> {
                        HomeTab.MAP.ordinal
                    }
                }

                (NavTask(MainNav::class.java).context(context).create()).home(targetIndex)
                return true
            } else if (link.contains("Territory/LDTerritoryVC")) {

                // Both societyId and the coverImage value are required. If either is blank, the
                // method returns false without navigating.
                val territoryId = JsonUtils.getString(param, "societyId", "")
                val token = JsonUtils.getString(param, "coverImage", "")
                if (territoryId.isNullOrBlank() || token.isNullOrBlank()) {
                    return false
                }
                (NavTask(SocietyNav::class.java).context(context).pending(needPending)
                    .create()).square(territoryId, token)
                return true

            } else if (link.contains("DouyinViewController")) {
                // The code defaults to an empty string and is still passed to video, so this
                // branch returns true even without a code.
                JsonUtils.getString(param, "code", "").apply {
                    (NavTask(SocietyNav::class.java).context(context).pending(needPending).create()).video(
                        this
                    )
                }
                return true
            } else if (link.contains("LDBaseWebVC") || link.contains("LDPresentWebVC")) {
                // urlString has no default here, so a missing key yields null and the method
                // returns false.
                var urlString = JsonUtils.getString(param, "urlString")
                val systemOpen = JsonUtils.getBoolean(param, "systemOpen", false)
                // The title bar is shown only when hideNavBar is exactly 0. An absent key (-1) or
                // 1 hides it.
                val hideNavBar = JsonUtils.getInt(param, "hideNavBar", -1)
                if (urlString.isNullOrEmpty()) {
                    return false
                }

                // With systemOpen, the raw URL goes to whatever app handles ACTION_VIEW. If no
                // activity resolves, the thrown exception lands in the outer catch.
                if (systemOpen) {
                    context.startActivity(
                        Intent(
                            Intent.ACTION_VIEW, Uri.parse(urlString)
                        )
                    )
                } else {
                    // A value that does not start with "http" (this check also covers "https") is
                    // treated as a path and built onto the UrlBuilder.dynamic() base.
                    if (!urlString.startsWith("http")) {
                        urlString = UrlBuilder.dynamic().path(urlString).build()
                    }
                    if (link.contains("LDPresentWebVC")) {
                        (NavTask(WebNav::class.java).context(context).pending(needPending).create()).transparentWeb(
                            urlString
                        )
                    } else
                        (NavTask(WebNav::class.java).context(context).pending(needPending).create()).web(
                            urlString, showTitleBar = hideNavBar == 0
                        )
                }
                return true
            } else if (link.contains("LDLoginVC")) {
                // The login key does not navigate. It runs logoutUser and reports success.
                logoutUser()
                return true
            } else if (link.contains("Share/WxMiniProgram")) {
                // This inner try catches mini-program share failures locally, including a
                // ClassCastException when context is not an Activity. They then report "1" here
                // instead of reaching the outer catch.
                return try {
                    val bean = GsonUtils.fromJson(param, ShareMiniProgramBean::class.java)
                    val umWeb = UMMin(bean.webpageUrl)
                    // A non-blank base64 thumbnail takes priority over coverUrl.
                    if (bean.base64.isNotBlank()) {
                        val bitmap = ImageUtils.bytes2Bitmap(EncodeUtils.base64Decode(bean.base64))
                        umWeb.setThumb(UMImage(context, bitmap))
                    } else {
                        umWeb.setThumb(UMImage(context, bean.coverUrl))
                    }
                    umWeb.title = bean.title
                    umWeb.setDescription(bean.description)
                    umWeb.setPath(bean.path)
                    umWeb.setUserName(bean.userName)
                    // miniProgramType 1 selects the test build and 2 the preview build. Any other
                    // value uses the default Config.setMini.
                    when (bean.miniProgramType) {
                        1 -> Config.setMiniTest()
                        2 -> Config.setMiniPreView()
                        else -> Config.setMini()
                    }
                    ShareAction((context as Activity)).withMedia(umWeb)
                        .setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareCallback).share()
                    true
                } catch (e: Throwable) {
                    false
                }.apply {
                    // Only a false result takes this path: it reports "1" and returns false. A
                    // true result passes through as the expression's value.
                    this.takeIf { !it }?.let {
                        callBackFunction?.onCallBack("1")

                        return false
                    }
                }
            } else if (link.contains("Share/Photo")) {
                // An empty base64 reports "1" and returns false before any share is attempted.
                JsonUtils.getString(param, "base64", "").let {
                    if (it.isEmpty()) {
                        callBackFunction?.onCallBack("1")

                        return false
                    }

                    // platform 1, which is also the default, shares to a WeChat chat. Any other
                    // number shares to WeChat moments.
                    val platform = JsonUtils.getInt(param, "platform", 1)

                    val image = UMImage(context, EncodeUtils.base64Decode(it))

                    ShareAction((context as Activity)).withMedia(image).setPlatform(
                        when (platform) {
                            1 -> SHARE_MEDIA.WEIXIN
                            else -> SHARE_MEDIA.WEIXIN_CIRCLE
                        }
                    ).setCallback(umShareCallback).share()

                    return true
                }
            } else if (link.contains("Share/Card")) {

                val webpageUrl = JsonUtils.getString(param, "webpageUrl", "")
                val description = JsonUtils.getString(param, "description", "")
                val photoUrl = JsonUtils.getString(param, "photoUrl", "")
                val title = JsonUtils.getString(param, "title", "")
                val platform = JsonUtils.getInt(param, "platform", 1)


                webpageUrl.apply {
                    // A card needs a non-empty webpageUrl. The description, title and photoUrl may
                    // be empty strings.
                    if (length > 0) {
                        val umWeb = UMWeb(this)
                        umWeb.description = description
                        umWeb.title = title
                        umWeb.setThumb(UMImage(context, photoUrl))
                        ShareAction((context as Activity)).withMedia(umWeb).setPlatform(
                            when (platform) {
                                1 -> SHARE_MEDIA.WEIXIN
                                else -> SHARE_MEDIA.WEIXIN_CIRCLE
                            }
                        ).setCallback(umShareCallback).share()

                        return true
                    } else {
                        // An empty webpageUrl is reported to the page as failure, just as an empty
                        // image is in Share/Photo.
                        callBackFunction?.onCallBack("1")
                        return false
                    }
                }

            } else if (link.contains("LBXScanViewController")) {

                // The URL is read without a default and passed on as read, so the scanner screen
                // may receive null.
                val myQrUrl = JsonUtils.getString(param, "myQrUrl")
                (NavTask(QrCodeNav::class.java).context(context).pending(needPending).create()).qrcode(
                    myQrUrl
                )
                return true

            } else if (link.contains("PushWxMiniProgram")) {
                val api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID")
                // If WeChat is not installed, a toast is shown, "1" is reported and nothing is
                // sent.
                if (!api.isWXAppInstalled) {
                    singleToast("未安装微信客户端")
                    callBackFunction?.onCallBack("1")
                    return false
                }
                val req = WXLaunchMiniProgram.Req()
                req.userName = JsonUtils.getString(param, "userName")
                req.path = JsonUtils.getString(param, "path")
                req.miniprogramType = JsonUtils.getInt(param, "miniProgramType", 0)
                // A true return means the request was handed to the WeChat SDK. No "0" is sent to
                // the callback from this branch.
                api.sendReq(req)
                return true

            } else if (link.contains("Userhome")) {

                (NavTask(UserCenterNav::class.java).context(context).pending(needPending).create()).userCenter()
                return true
            } else if (link.contains("EaseChatUIKit")) {

                val conversationId = JsonUtils.getString(param, "conversationId", "")
                val chatType = JsonUtils.getInt(param, "chatType", 1)
                val isJoin = JsonUtils.getBoolean(param, "isJoin", false)

                // A blank conversationId opens nothing. chatType defaults to 1 and isJoin to
                // false.
                if (!conversationId.isBlank()) {
                    (NavTask(ChatNav::class.java).context(context).pending(needPending).create()).openChat(
                        conversationId, chatType, isJoin
                    )
                    return true
                }
                return false
            } else if (link.contains("Common/LDChooseLoctVC")) {

                // Missing coordinates become 0.0, so the picker would be centred at latitude 0,
                // longitude 0.
                val latitude = JsonUtils.getDouble(param, "latitude", 0.toDouble())
                val longitude = JsonUtils.getDouble(param, "longitude", 0.toDouble())
                // Navigation runs only inside the grant callback, but true is returned at once,
                // whether or not permission is later granted.
                PermissionHelper.requestRuntimePermission(
                    context, PermissionLists.getAccessFineLocationPermission()
                ) {
                    val address = JsonUtils.getString(param, "address", "")
                    val name = JsonUtils.getString(param, "name", "")
                    (NavTask(PublishNav::class.java).context(context).pending(needPending)
                        .create()).poi(
                        poiInfo = GsonUtils.toJson(
                            PoiActivity.SelectedPoiInfo(
                                title = name,
                                latLng = LatLng(latitude, longitude),
                                address = address
                            )
                        ), fromWeb = true
                    )
                }
                return true
            }
            // Any other link is handed to the router as a route path
            TheRouter.build(link).navigation(context, object : NavigationCallback() {
                // These router callbacks only log, so a lost route still leaves openLink returning
                // true.
                override fun onArrival(navigator: Navigator) {
                    super.onArrival(navigator)
                    LogUtils.dTag("LinkOpener", "onArrival: ${navigator.url}")
                }

                override fun onFound(navigator: Navigator) {
                    super.onFound(navigator)
                    LogUtils.dTag("LinkOpener", "onFound: ${navigator.url}")
                }

                override fun onLost(navigator: Navigator, requestCode: Int) {
                    super.onLost(navigator, requestCode)
                    LogUtils.dTag("LinkOpener", "onLost: ${navigator.url}")
                }
            })


            return true
        } catch (e: Throwable) {
            LogUtils.dTag("LinkOpener", "openLink: failed ${e.message}")
            // Share routes answer the page "0" or "1"; a failed one is told so.
            if (link.contains("Share/") || link.contains("PushWxMiniProgram")) callBackFunction?.onCallBack("1")
            // Clearing the field means a share listener event that arrives after this failure
            // calls no callback.
            this.callBackFunction=null
            return false
        }

    }

    /**
     * The checks run in order: the disclaimer flag first, then the logged-in user, then home. An
     * unset disclaimer flag reads as true, so a fresh install goes to the launcher activity.
     * onDenied runs after the launcher or login screen is started.
     */
    fun jumpCheck(
        context: Context, onGranted: () -> Unit, onDenied: () -> Unit = {}
    ) {
        when {
            KVUtils.getBoolean("need_show_disclaimer", true) -> {
                ActivityUtils.startLauncherActivity()
                onDenied()
            }

            KVUtils.getUserInfo() == null -> {
                (NavTask(LoginNav::class.java).context(context).create()).smsLogin()
                onDenied()
            }

            else -> {
                // Home is opened first when HomeActivity is not in the back stack, then onGranted
                // runs.
                if (!ActivityUtils.isActivityExistsInStack(HomeActivity::class.java)) {
                    (NavTask(MainNav::class.java).context(context).create()).home()
                }
                onGranted()
            }
        }
    }


    /**
     * Translates share SDK outcomes into the bridge protocol: success sends "0", while error and
     * cancel send "1", each with a delayed toast. The callback used is the stored field, not an
     * openLink parameter.
     */
    private val umShareCallback: UMShareListener = object : UMShareListener {
        override fun onStart(platform: SHARE_MEDIA?) {}
        override fun onResult(platform: SHARE_MEDIA?) {
            singleToastDelay("分享成功")
            callBackFunction?.onCallBack("0")
        }

        override fun onError(platform: SHARE_MEDIA?, throwable: Throwable?) {
            // The default message appends the throwable's text, which is "null" when none is
            // given.
            var error="分享失败$throwable"
            // When the throwable's text contains "2008", a different fixed message replaces the
            // default one.
            if(throwable.toString().contains("2008")){
                error="未安装微信客户端"
            }
            singleToastDelay(error)
            callBackFunction?.onCallBack("1")
        }

        override fun onCancel(platform: SHARE_MEDIA?) {
            singleToastDelay("分享已取消")
            callBackFunction?.onCallBack("1")
        }
    }
}
