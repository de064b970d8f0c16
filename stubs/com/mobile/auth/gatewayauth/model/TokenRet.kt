// Stand-in for the carrier number-auth SDK's result (a sign-in service, not rebuilt; see
// PhoneNumberAuthHelper): the JSON its listeners receive, written and read with org.json.
package com.mobile.auth.gatewayauth.model

import org.json.JSONObject

class TokenRet(
    val code: String = "",
    val msg: String = "",
    val token: String = "",
    val vendorName: String = "",
) {
    fun toJsonString(): String =
        JSONObject().put("code", code).put("msg", msg).put("token", token).put("vendorName", vendorName).toString()

    companion object {
        fun fromJson(json: String): TokenRet = JSONObject(json).run {
            TokenRet(optString("code"), optString("msg"), optString("token"), optString("vendorName"))
        }
    }
}
