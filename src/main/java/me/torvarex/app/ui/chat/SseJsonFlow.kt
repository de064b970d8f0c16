/*
 * Parses lazily: each collect of the returned flow collects the upstream again through
 * SseJsonCollector, so every collector gets its own JSONObjects.
 */
package me.torvarex.app.ui.chat

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.json.JSONObject

/**
 * 把上游 Flow<String> 的每条数据解析为 JSONObject 后交给下游收集器
 */
fun Flow<String>.toSseJsonFlowManual(): Flow<JSONObject> = SseJsonFlow(this)

private class SseJsonFlow(
    private val upstream: Flow<String>
) : Flow<JSONObject> {

    // Parse errors from SseJsonCollector surface here to the caller.
    override suspend fun collect(collector: FlowCollector<JSONObject>) {
        // 把下游的 collector“包装”为一个新的 Collector<String>，然后去收集 upstream
        upstream.collect(SseJsonCollector(collector))
    }
}
