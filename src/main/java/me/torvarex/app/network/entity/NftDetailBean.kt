/*
 * Bundles a code with optional goods and society details.
 */
package me.torvarex.app.network.entity

data class NftDetailBean(
    val code:String?="",
    val goods: NftGoodsDetails? = null,
    val society: Society? = null
){
    /**
     * Tests only code and ignores goods: a null, empty or whitespace-only code gives false.
     */
    fun haveGoods():Boolean {
        return !code.isNullOrBlank()
    }
}
