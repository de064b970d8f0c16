// Stand-in for the Umeng share SDK (not served): a share to WeChat is sent through the WeChat SDK,
// with the WeChat app id configured by PlatformConfig.setWeixin; images given by URL are downloaded
// first, off the main thread, as the SDK does. Its outcome comes back through WXCallbackActivity; a
// share that can't be sent (no app id, WeChat missing, an image that can't be read) reports an error.
package com.umeng.socialize

import android.app.Activity
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.BaseMediaObject
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMMin
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/**
 * Only WeChat chats and Moments are reached here, sent straight through the WeChat SDK. The Umeng
 * SDK's ShareAction can also share to other platforms.
 */
class ShareAction(private val activity: Activity) {

    private var media: Any? = null
    private var platform: SHARE_MEDIA? = null
    private var callback: UMShareListener? = null

    fun withMedia(media: BaseMediaObject): ShareAction = apply { this.media = media }

    fun withMedia(image: UMImage): ShareAction = apply { this.media = image }

    fun setPlatform(platform: SHARE_MEDIA): ShareAction = apply { this.platform = platform }

    fun setCallback(listener: UMShareListener): ShareAction = apply { this.callback = listener }

    fun share() {
        val platform = platform
        val media = media
        val listener = callback
        listener?.onStart(platform)
        if (platform == null || media == null) {
            listener?.onError(platform, IllegalStateException("share needs a platform and media"))
            return
        }
        val appId = PlatformConfig.weixinAppId
        if (appId.isNullOrEmpty()) {
            listener?.onError(platform, IllegalStateException("no WeChat app id: PlatformConfig.setWeixin was not called"))
            return
        }
        // Images given by URL are downloaded here, so the message is made off the main thread.
        Thread {
            val message = runCatching { toWXMediaMessage(media) }
            Handler(Looper.getMainLooper()).post {
                message.onSuccess { send(appId, platform, media, it, listener) }
                    .onFailure { listener?.onError(platform, it) }
            }
        }.start()
    }

    private fun send(appId: String, platform: SHARE_MEDIA, media: Any, message: WXMediaMessage, listener: UMShareListener?) {
        val api = WXAPIFactory.createWXAPI(activity, appId, true)
        api.registerApp(appId)
        if (!api.isWXAppInstalled) {
            listener?.onError(platform, IllegalStateException("error 2008: WeChat is not installed"))
            return
        }
        val req = SendMessageToWX.Req().apply {
            transaction = "share_${System.currentTimeMillis()}"
            this.message = message
            // A mini program can only be sent to a chat.
            scene = if (platform == SHARE_MEDIA.WEIXIN_CIRCLE && media !is UMMin) {
                SendMessageToWX.Req.WXSceneTimeline
            } else {
                SendMessageToWX.Req.WXSceneSession
            }
        }
        if (listener != null) pending[req.transaction] = PendingShare(platform, listener)
        if (!api.sendReq(req)) {
            pending.remove(req.transaction)
            listener?.onError(platform, IllegalStateException("WeChat did not take the share"))
        }
    }

    private fun toWXMediaMessage(media: Any): WXMediaMessage = when (media) {
        is UMImage -> media.bitmap().let { bitmap ->
            WXMediaMessage(WXImageObject(bitmap)).apply { thumbData = thumbnail(bitmap, THUMB_LIMIT) }
        }

        is UMMin -> WXMediaMessage(WXMiniProgramObject().apply {
            webpageUrl = media.toUrl()
            userName = media.userName
            path = media.path
            miniprogramType = Config.miniProgramType
        }).apply {
            title = media.title
            description = media.description
            thumbData = media.thumbImage?.bitmap()?.let { thumbnail(it, MINI_PROGRAM_THUMB_LIMIT) }
        }

        is BaseMediaObject -> WXMediaMessage(WXWebpageObject(media.toUrl())).apply {
            title = media.title
            description = media.description
            thumbData = media.thumbImage?.bitmap()?.let { thumbnail(it, THUMB_LIMIT) }
        }

        else -> throw IllegalArgumentException("can't share ${media.javaClass.name} to WeChat")
    }

    private fun UMImage.bitmap(): Bitmap = asBitmap() ?: throw IOException("the image ${imageUrl.orEmpty()} can't be decoded")

    /** JPEG bytes of bitmap, scaled down until they fit in limit bytes. */
    private fun thumbnail(bitmap: Bitmap, limit: Int): ByteArray {
        var side = THUMB_SIDE
        while (true) {
            val scale = minOf(1f, side.toFloat() / maxOf(bitmap.width, bitmap.height))
            val scaled = Bitmap.createScaledBitmap(
                bitmap,
                maxOf(1, (bitmap.width * scale).toInt()),
                maxOf(1, (bitmap.height * scale).toInt()),
                true
            )
            val bytes = ByteArrayOutputStream().use {
                scaled.compress(Bitmap.CompressFormat.JPEG, 85, it)
                it.toByteArray()
            }
            if (bytes.size <= limit || side <= MIN_THUMB_SIDE) return bytes
            side /= 2
        }
    }

    private class PendingShare(val platform: SHARE_MEDIA, val listener: UMShareListener)

    companion object {
        private const val THUMB_LIMIT = 32 * 1024
        private const val MINI_PROGRAM_THUMB_LIMIT = 128 * 1024
        private const val THUMB_SIDE = 300
        private const val MIN_THUMB_SIDE = 40

        private val pending = ConcurrentHashMap<String, PendingShare>()

        /** Reports WeChat's answer to the share it belongs to; other answers are ignored. */
        @JvmStatic
        fun onWeChatResponse(resp: BaseResp) {
            val share = resp.transaction?.let { pending.remove(it) } ?: return
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> share.listener.onResult(share.platform)
                BaseResp.ErrCode.ERR_USER_CANCEL -> share.listener.onCancel(share.platform)
                else -> share.listener.onError(
                    share.platform,
                    IllegalStateException("error ${resp.errCode}: ${resp.errStr}")
                )
            }
        }
    }
}
