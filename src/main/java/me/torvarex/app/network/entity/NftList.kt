/*
 * Carries a list of NFT records and a total count, each record a flat set of nullable values.
 */
package me.torvarex.app.network.entity

data class NftList(
    val list: List<NftInfo>?,
    val total: Int?
) {
    /**
     * Every field is nullable and has no default, so any value that is absent stays null and
     * callers must check it before use.
     */
    data class NftInfo(
        val backUrl: String?,
        val circulation: Int?,
        val code: String?,
        val coverTd: String?,
        val coverUrl: String?,
        val goodsCode: String?,
        val hashNo: String?,
        val holdAvatar: String?,
        val holdCode: String?,
        val holdName: String?,
        val holdTime: String?,
        val mintTime: String?,
        val name: String?,
        val ownerCode: String?,
        val ownerLogo: String?,
        val ownerName: String?,
        val ownerType: Int?,
        val publishCode: String?,
        val publishName: String?,
        val status: Int?,
        val templateCode: String?,
        val tokenId: String?,
        val userAddress: String?,
    )
}
