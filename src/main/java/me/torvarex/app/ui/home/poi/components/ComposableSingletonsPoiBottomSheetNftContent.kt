/*
 * Supplies one cached lambda that draws the NFT title tag image from mipmap resources, stretched
 * to fill its slot.
 */
package me.torvarex.app.ui.home.poi.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource

import me.torvarex.app.R

/**
 * NFT区域的标题装饰 - 使用 @Composable 函数缓存 lambda
 */
internal object ComposableSingletonsPoiBottomSheetNftContent {
    /**
     * The String argument is ignored, and the null content description leaves the image
     * decorative.
     */
    val nftTitleLambda: @Composable (String) -> Unit = {
        Image(
            painter = painterResource(id = R.mipmap.ic_poi_bottom_sheet_nft_title_tag),
            contentDescription = null,
            modifier = Modifier.fillMaxSize()
        )
    }
}
