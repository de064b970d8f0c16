package me.torvarex.app.bus.events

import me.torvarex.app.network.entity.PublishRewardBean

/**
 * A post was published; carries what it earned, its type and its content code.
 */
data class RewardEvent(
    val rewardList: List<PublishRewardBean.Reward>?,
    val type: String?,
    val code: String?
)
