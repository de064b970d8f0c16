// Stand-in for the Umeng share SDK (not served): share settings; here, which version of a mini
// program a mini program share opens.
package com.umeng.socialize

import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject

object Config {
    /** One of WXMiniProgramObject's program types; the release version until set otherwise. */
    var miniProgramType: Int = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE
        private set

    @JvmStatic
    fun setMini() {
        miniProgramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE
    }

    @JvmStatic
    fun setMiniTest() {
        miniProgramType = WXMiniProgramObject.MINIPROGRAM_TYPE_TEST
    }

    @JvmStatic
    fun setMiniPreView() {
        miniProgramType = WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW
    }
}
