/*
 * Combines two JSON responses for the same send: for the GEN_TXT scene the content texts are
 * joined, with previous first, and any other scene keeps current alone.
 */
package me.torvarex.app.ui.chat

import me.torvarex.app.network.entity.AiChatSendBody

import org.json.JSONObject

internal fun mergeSendAiChatResponses(
    body: AiChatSendBody,
    previous: JSONObject,
    current: JSONObject,
): JSONObject {
    return if (body.scene == "GEN_TXT") {
        // putOpt changes current itself and returns it, and a missing content reads as empty, so
        // "Hel" then "lo" gives "Hello".
        current.putOpt(
            "content",
            previous.optString("content") + current.optString("content"),
        )
    } else {
        current
    }
}
