/*
 * Shows a bottom sheet offering one purchasable item. At the top is the lde amount, rounded to a
 * whole number, next to the goods' currency icon. A white row shows the item's picture, its name
 * and its price. Below it is a confirm button. Buying runs the caller's onBuy and then dismisses
 * the sheet; the close icon only dismisses. The sheet's bottom padding follows the navigation-bar
 * inset so content stays above the system bar.
 */
package me.torvarex.app.ui.dialog

import android.content.Context
import androidx.compose.ui.platform.ComposeView
import me.torvarex.app.common.ext.inPopupWindow
import me.torvarex.app.network.entity.AiCreateGoodsInfoBean
import me.torvarex.app.ui.dialog.base.BottomSheetPopup
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import kotlin.math.roundToInt
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.common.ext.calculateBottomPaddingWithFallback
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.ui.common.components.CommonConfirmBtn
import me.torvarex.app.ui.common.components.CommonTopBg

/**
 * lde and goodsInfoBean are fixed when the popup is built; showing new values needs a new dialog.
 */
class BuyAiCreateCountDialog(context: Context, lde: Double, goodsInfoBean: AiCreateGoodsInfoBean, onBuy: () -> Unit) : BottomSheetPopup(context) {

    init {
        contentView = ComposeView(context).apply {
            setContent {
                // onBuy runs before dismiss, so the caller acts while the sheet is still attached.
                BuyAiCreateCountContent(lde, goodsInfoBean, onDismiss = {
                    dismiss()
                }, onBuy = {
                    onBuy()
                    dismiss()
                })
            }
        }.inPopupWindow(context)
    }
}

@Composable
fun BuyAiCreateCountContent(
    lde: Double,
    goodsInfoBean: AiCreateGoodsInfoBean,
    onDismiss: () -> Unit,
    onBuy: () -> Unit,
) {
    // The navigation-bar bottom inset is resolved through the project's fallback helper and added
    // to the 16dp bottom padding below.
    val systemBottomInset = WindowInsets.navigationBars.asPaddingValues().calculateBottomPaddingWithFallback()
    // The clip comes before the background so the grey fill gets rounded top corners. The padding
    // comes after it so the grey also fills the inset area beneath the content.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
            .background(Color(0xFFF2F4F6))
            .padding(bottom = systemBottomInset + 16.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // Box stacks children in order, so the top background is drawn first and the column
        // renders over it.
        CommonTopBg()
        Column(modifier = Modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth()) {
            Row(
                modifier = Modifier
                    .padding(top = 24.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text =  "我的领钻：",
                        color = colorResource(R.color.color_000000),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                    AsyncImage(
                        model = goodsInfoBean.currencyIcon,
                        contentDescription = "",
                        modifier = Modifier.size(24.dp)
                    )
                    SpacerH(width = 6.dp)
                    // roundToInt rounds half up, so 99.5 shows as 100 and 12.4 as 12; it throws if
                    // lde is NaN.
                    Text(
                        text = lde.roundToInt().toString(),
                        color = colorResource(R.color.color_000000),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
                Image(
                    painter = painterResource(R.mipmap.ic_close),
                    contentDescription = "",
                    modifier = Modifier
                        .size(24.dp)
                        .noRippleClick { onDismiss() }
                )
            }
            SpacerV(25.dp)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(64.dp)
                    .background(
                        color = colorResource(R.color.color_FFFFFF),
                        shape = RoundedCornerShape(10.dp)
                    )
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    AsyncImage(
                        model = goodsInfoBean.mainPicUrl,
                        contentDescription = "",
                        modifier = Modifier.size(48.dp),
                        contentScale = ContentScale.Crop
                    )
                    SpacerH(width = 14.dp)
                    // A null name renders as an empty label instead of the text "null".
                    Text(
                        text = goodsInfoBean.spuName ?: "",
                        color = Color(0xFF2F2F2F),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    AsyncImage(
                        model =  goodsInfoBean.currencyIcon,
                        contentDescription = "",
                        modifier = Modifier.size(20.dp)
                    )
                    SpacerH(width = 2.dp)
                    // A null price shows as 0; for example, price = 10 renders "10".
                    Text(
                        text = (goodsInfoBean.price ?: 0).toString(),
                        color = colorResource(R.color.color_000000),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
            SpacerV(32.dp)
            // The button only forwards to onBuy; in the dialog that also dismisses the sheet.
            CommonConfirmBtn(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                content = "立即购买",
                onClick = { onBuy()}
            )
            SpacerV(12.dp)
        }
    }
}

@Preview
@Composable
fun BuyAiCreateCountContentPreview(){
    // Sample data with empty image URLs, so only the text and layout show in the preview.
    val bean = AiCreateGoodsInfoBean(currencyIcon = "", price = 10, spuName = "AI帮写次数", mainPicUrl = "")
    BuyAiCreateCountContent(lde = 100.0,bean, {

    }, {

    })
}
