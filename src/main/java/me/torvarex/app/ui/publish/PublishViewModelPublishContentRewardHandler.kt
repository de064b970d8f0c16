/*
 * Callback for a publish that needs a reward: it emits an event message with first argument 0
 * carrying the reward bean through the view model's message events.
 */
package me.torvarex.app.ui.publish

import me.torvarex.app.network.entity.PublishRewardBean
import me.torvarex.app.ui.base.EventMessage

/**
 * 发布内容成功需要打赏的回调处理器
 */
internal class PublishViewModelPublishContentRewardHandler(
    private val model: PublishViewModel,
) : suspend (PublishRewardBean) -> Unit {

    override suspend fun invoke(bean: PublishRewardBean) {
        model.msgEvent.emit(EventMessage(0, obj = bean))
    }

}
