/*
 * Declares a single scan route that passes one string under the myQrCodeUrl key.
 */
package me.torvarex.app.navigation

import me.torvarex.app.navigation.proxy.BaseNav
import me.torvarex.app.navigation.proxy.NavParam
import me.torvarex.app.navigation.proxy.NavPath

interface QrCodeNav : BaseNav {

    @NavPath("swiftScan/LBXScanViewController")
    fun qrcode(@NavParam("myQrCodeUrl") myQrCodeUrl: String)
}
