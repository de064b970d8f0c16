package me.torvarex.app.ui.home.poi.components

import me.torvarex.app.network.entity.MapContentInfo
import me.torvarex.app.network.entity.toUiModel
import me.torvarex.app.ui.home.poi.PoiContentUiModel
import me.torvarex.app.utils.UrlBuilder

// Merchant code first, then content code, then the point's own biz id.
private fun getPoiContentCode(mapInfo: MapContentInfo): String? {
    // Once merchantInfo exists its merchantCode is returned even when null, with no fall back to
    // content code or bizId.
    if (mapInfo.bizPoiInfo?.merchantInfo != null) {
        return mapInfo.bizPoiInfo!!.merchantInfo!!.merchantCode
    }
    if (mapInfo.bizPoiInfo?.contentInfo?.contentCode != null) {
        return mapInfo.bizPoiInfo!!.contentInfo!!.contentCode
    }
    return mapInfo.bizId
}

private fun getCurrentTypeDetailsUrl(mapInfo: MapContentInfo): String {
    // The when is exhaustive over PoiContentUiModel, so a new model case must get a branch here.
    return when (val model = mapInfo.toUiModel()) {
        PoiContentUiModel.Activity, PoiContentUiModel.General, PoiContentUiModel.Server -> {
            // Missing fields are sent as empty-string params rather than being left out of the
            // URL.
            val code = mapInfo.bizPoiInfo?.contentInfo?.contentCode ?: ""
            val pageType = mapInfo.bizPoiInfo?.contentInfo?.type?.name ?: ""
            val postUserKey = mapInfo.bizPoiInfo?.userInfo?.userKey ?: ""
            // Activities have their own detail page.
            val path = if (model is PoiContentUiModel.Activity) {
                "/subPackages/ld-customer-content/pages/dynamicDetails/activeContentV2"
            } else {
                "/subPackages/ld-customer-content/pages/contentDetail/indexV2"
            }
            UrlBuilder.dynamic().path(path)
                .addParams(mapOf("code" to code, "pageType" to pageType, "postUserkey" to postUserKey))
                .build()
        }

        PoiContentUiModel.MultiCommodity -> UrlBuilder.dynamic()
            .path("/subPackages/ld-customer-ec/pages/goodsList/index")
            .addParam("shopKey", mapInfo.bizPoiInfo?.merchantInfo?.shopKey ?: "")
            .build()

        PoiContentUiModel.Nft -> {
            // With no goods, species falls back to 0, so the pre-NFT page opens with an empty
            // code.
            val species = mapInfo.bizPoiInfo?.merchantInfo?.goods?.species ?: 0
            val type = mapInfo.bizPoiInfo?.merchantInfo?.goods?.type ?: 0
            val code = mapInfo.bizPoiInfo?.merchantInfo?.goods?.goodsCode ?: ""
            // Species 0 opens the pre-NFT page; otherwise type 1 is a blind box, the rest a series.
            val path = if (species == 0) {
                "/subPackages/ld-customer-web3/pages/beforeNft/index"
            } else if (type == 1) {
                "/subPackages/ld-customer-web3/pages/blindBox/index"
            } else {
                "/subPackages/ld-customer-web3/pages/SeriesDetails/index"
            }
            UrlBuilder.dynamic().path(path).addParam("code", code).build()
        }

        PoiContentUiModel.Shop -> {
            val merchantCode = mapInfo.bizPoiInfo?.merchantInfo?.merchantCode ?: ""
            UrlBuilder.dynamic().path("/subPackages/ld-customer-ec/pages/storeHome/index")
                .addParam("merchantCode", merchantCode)
                .build()
        }

        PoiContentUiModel.SingleCommodity -> UrlBuilder.dynamic()
            .path("/subPackages/ld-customer-ec/pages/productDetails/index")
            .addParam("spuCode", mapInfo.bizPoiInfo?.merchantInfo?.goods?.goodsCode ?: "")
            .build()

        // Unknown content still yields a loadable URL, so callers always get a non-empty string.
        PoiContentUiModel.Unknown -> "about:blank"
    }
}
