/*
 * Carries a count, user key, content code and type, plus Reward entries with an empty default
 * list.
 */
package me.torvarex.app.network.entity

data class PublishRewardBean(
    val conNum: Int? = 0,
    val rewardList: List<Reward> = listOf(),
    val userKey: String = "",
    val contentCode: String? = null,
    val type: String? = null
) {
    /**
     * One reward: an id, an amount and a type string.
     */
    data class Reward(
        val id: Int? = null,
        val rewardNum: Int? = 0,
        val rewardType: String = ""
    )
}
