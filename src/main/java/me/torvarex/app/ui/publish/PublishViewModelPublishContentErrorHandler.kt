/*
 * Error callback for publishing content that only shows the network error toast for the given code
 * and message.
 */
package me.torvarex.app.ui.publish

import me.torvarex.app.common.ext.netErrorToast

/**
 * 发布内容失败的回调处理器
 */
internal class PublishViewModelPublishContentErrorHandler : suspend (Int, String) -> Unit {

    override suspend fun invoke(errorCode: Int, errorMsg: String) {
        netErrorToast(errorCode, errorMsg)
    }

}
