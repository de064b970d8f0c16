/*
 * Reads a streamed AI response line by line and handles only lines starting with data: as JSON
 * carrying code, data and msg. Code 0 appends data to the shared builder and republishes the whole
 * accumulated text, code 1 shows a toast, and any other code emits a failure-dialog event. Each
 * line first checks that the scope is still active, so cancelling stops the read, and use closes
 * the reader either way.
 */
package me.torvarex.app.ui.publish

import com.blankj.utilcode.util.JsonUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.update
import me.torvarex.app.common.ext.singleToast
import okhttp3.ResponseBody

/**
 * AI流式响应读取器
 */
internal class PublishViewModelGetAiContentV2Reader(
    private val response: ResponseBody,
    private val sb: StringBuilder,
    private val model: PublishViewModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        response.byteStream().bufferedReader().use { reader ->
            reader.lineSequence().forEach { line ->
                scope.ensureActive()
                if (line.startsWith("data:")) {
                    // Dropping the five characters of data: leaves the JSON; a missing code
                    // defaults to -1 and so takes the failure branch.
                    val jsonStr = line.substring(5)
                    val code = JsonUtils.getInt(jsonStr, "code", -1)
                    val data = JsonUtils.getString(jsonStr, "data", "")
                    val msg = JsonUtils.getString(jsonStr, "msg", "")
                    when (code) {
                        // 正常返回，拼接内容
                        0 -> {
                            sb.append(data)
                            model.publishState.update {
                                it.copy(aiCreateContent = sb.toString())
                            }
                        }
                        // 有提示
                        1 -> {
                            if (data.isNotEmpty()) {
                                singleToast(data)
                            } else {
                                singleToast(msg)
                            }
                        }
                        // 弹窗提示生成失败
                        else -> {
                            // The current time gives each emission its own value.
                            model.showAiCreateFailedDialog.emit(System.currentTimeMillis())
                        }
                    }
                }
            }
        }
    }

}
