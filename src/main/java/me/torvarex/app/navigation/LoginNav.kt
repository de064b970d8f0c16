/*
 * Declares two login routes; only verify carries a value, the phone number, under the phoneNumber
 * key.
 */
package me.torvarex.app.navigation

import me.torvarex.app.navigation.proxy.BaseNav
import me.torvarex.app.navigation.proxy.NavParam
import me.torvarex.app.navigation.proxy.NavPath

interface LoginNav : BaseNav {

    @NavPath("login/sms")
    fun smsLogin()

    @NavPath("login/verify")
    fun verify(@NavParam("phoneNumber") phoneNumber: String)
}
