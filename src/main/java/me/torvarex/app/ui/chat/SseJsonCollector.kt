/*
 * Adapts a JSONObject collector to take strings, parsing each one before forwarding it, so
 * malformed text throws JSONException out of emit.
 */
package me.torvarex.app.ui.chat

import kotlinx.coroutines.flow.FlowCollector
import org.json.JSONObject

/**
 * 辅助的 Collector：把上游的 String 解析为 JSONObject 后转发给下游
 */
internal class SseJsonCollector(
    private val downstream: FlowCollector<JSONObject>
) : FlowCollector<String> {

    override suspend fun emit(value: String) {
        val jsonObj = JSONObject(value)
        downstream.emit(jsonObj)
    }
}
