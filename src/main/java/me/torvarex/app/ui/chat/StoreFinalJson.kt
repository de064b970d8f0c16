/*
 * Puts a JSON object into a shared reference, replacing any earlier value; updateAiChatMessageJson
 * reads that reference.
 */
package me.torvarex.app.ui.chat

import kotlin.jvm.internal.Ref

import org.json.JSONObject

internal fun storeFinalJson(
    finalJSONObject: Ref.ObjectRef<JSONObject?>,
    json: JSONObject,
) {
    finalJSONObject.element = json
}
