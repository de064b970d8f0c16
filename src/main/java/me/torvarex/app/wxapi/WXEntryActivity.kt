/*
 * Receives WeChat callbacks on top of the Umeng WeChat callback activity. After the base class has
 * handled each callback, two kinds of callback are routed further: a mini-program launch response
 * and a show-message request. If either carries a non-blank extra string, that string becomes the
 * path of a dynamic URL, which a web navigation task opens.
 */
package me.torvarex.app.wxapi

import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX
import com.umeng.socialize.weixin.view.WXCallbackActivity
import me.torvarex.app.deeplink.LinkOpener
import me.torvarex.app.navigation.Navigators
import me.torvarex.app.navigation.WebNav
import me.torvarex.app.navigation.proxy.NavTask
import me.torvarex.app.utils.UrlBuilder

class WXEntryActivity : WXCallbackActivity() {

    override fun onResp(resp: BaseResp) {
        // The base handling runs before any navigation.
        super.onResp(resp)
        // 19: response from a launched mini program
        if (resp.type == 19) {
            // The cast relies on the type check above.
            val launchMiniProgramResp = resp as WXLaunchMiniProgram.Resp
            val extMsg = launchMiniProgramResp.extMsg
            if (!extMsg.isNullOrBlank()) {
                // A null or blank extMsg opens nothing.
                NavTask(WebNav::class.java)
                    .context(this)
                    .create()
                    .web(UrlBuilder.dynamic().path(extMsg).build())
            }
        }
    }

    override fun onReq(req: BaseReq) {
        super.onReq(req)
        // 4: show-message request from WeChat
        if (req.type == 4) {
            val resp = req as ShowMessageFromWX.Req
            val messageExt = resp.message.messageExt
            if (!messageExt.isNullOrBlank()) {
                // jumpCheck receives two alternatives. Only the second one marks the task pending
                // and then finishes this activity after starting it.
                LinkOpener.jumpCheck(this, {
                    NavTask(WebNav::class.java)
                        .context(this)
                        .create()
                        .web(UrlBuilder.dynamic().path(messageExt).build())
                }, {
                    NavTask(WebNav::class.java)
                        .context(this)
                        .pending()
                        .create()
                        .web(UrlBuilder.dynamic().path(messageExt).build())
                    finish()
                })
            }
        }
    }
}
