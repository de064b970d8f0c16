/*
 * Success callback that writes the loaded AI generation count into the publish state, replacing
 * any earlier value.
 */
package me.torvarex.app.ui.publish

import kotlinx.coroutines.flow.update

/**
 * 已登录用户AI生成次数 加载成功的回调处理器
 */
internal class PublishViewModelFetchUserAiCountHandler(
    private val model: PublishViewModel,
) : suspend (Int) -> Unit {

    override suspend fun invoke(count: Int) {
        model.publishState.update { it.copy(aiCreateCount = count) }
    }

}
