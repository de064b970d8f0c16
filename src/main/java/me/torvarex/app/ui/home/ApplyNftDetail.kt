/*
 * Emits an NFT detail's goods and society as one pair, unless haveGoods() reports true or either
 * part is null.
 */
package me.torvarex.app.ui.home

import me.torvarex.app.network.entity.NftDetailBean

/**
 * NFT 详情：解析 goods/society，不为空时写入 nftDetailFlow。
 */
internal suspend fun HomeViewModel.applyNftDetail(bean: NftDetailBean) {

    if (bean.haveGoods()){
        return
    }

    val goods = bean.goods
    val society = bean.society

    if (goods == null || society == null) return


    nftDetailFlow.emit(goods to society)
}
