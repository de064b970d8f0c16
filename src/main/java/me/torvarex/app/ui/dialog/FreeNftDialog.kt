/*
 * Shows a centered popup offering a free digital identity for a society. FreeNftContent renders
 * the goods title and cover, a button that passes the society id and cover image to onJump, and a
 * close text that calls onCancel. FreeNftDialog hosts that composable and dismisses itself after
 * either callback. Each time the dialog is shown, it stores the current user's key under
 * "never_show_free_nft", or an empty string when no user info exists.
 */
package me.torvarex.app.ui.dialog

import android.content.Context
import android.view.Gravity
import androidx.compose.ui.platform.ComposeView
import me.torvarex.app.common.ext.inPopupWindow
import me.torvarex.app.network.entity.NftGoodsDetails
import me.torvarex.app.network.entity.Society
import me.torvarex.app.ui.dialog.base.WrapContentPopup
import me.torvarex.app.utils.KVUtils
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.ui.common.components.CommonConfirmBtn

class FreeNftDialog constructor(
    context: Context,
    goodsDetails: NftGoodsDetails,
    society: Society,
    onJump: (String, String) -> Unit
) : WrapContentPopup(context) {

    init {
        val popupView = ComposeView(context)
        popupView.setContent {
            FreeNftContent(goodsDetails, society, { societyId, coverImageUrl ->
                onJump(societyId, coverImageUrl)
                // onJump runs before dismiss, so the caller receives the ids while the popup is
                // still open.
                dismiss()
            }) {
                dismiss()
            }
        }
        setContentView(popupView.inPopupWindow(context))
        // Unlike the confirm dialog, outside-tap, back-press and mask behavior are left to the
        // base popup defaults.
        this.popupGravity = Gravity.CENTER
    }

    override fun onShowing() {
        super.onShowing()
        // The stored value is the user key, not a boolean flag. With no user info, an empty string
        // is written, overwriting any earlier key.
        KVUtils.putString("never_show_free_nft", KVUtils.getUserInfo()?.userKey ?: "")
    }

}

@Composable
fun FreeNftContent(
    goodsDetails: NftGoodsDetails,
    society: Society,
    onJump: (String, String) -> Unit,
    onCancel: () -> Unit
) {
    // The card takes two thirds (0.67) of the available width and grows vertically with its
    // content. All children are centered horizontally.
    Column(
        modifier = Modifier
            .fillMaxWidth(0.67f)
            .wrapContentHeight()
            .background(
                color = colorResource(id = R.color.color_FFFFFF),
                shape = RoundedCornerShape(16.dp)
            )
            .padding(top = 23.dp, bottom = 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(id = R.mipmap.ic_free_nft_title),
            contentDescription = ""
        )
        SpacerV(height = 14.dp)
        Text(
            text = "${goodsDetails.name ?: ""}领地数字身份",
            color = colorResource(id = R.color.color_000000),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily(
                Font(R.font.shuheiti)
            )
        )
        SpacerV(height = 14.dp)
        // Coil loads the cover asynchronously and crops it to fill a 222dp rounded square,
        // whatever its aspect ratio.
        AsyncImage(
            model = goodsDetails.coverUrl,
            contentDescription = "",
            modifier = Modifier
                .size(222.dp)
                .clip(RoundedCornerShape(16.dp)),
            contentScale = ContentScale.Crop
        )
        SpacerV(height = 24.dp)
        CommonConfirmBtn(
            modifier = Modifier
                .padding(horizontal = 24.dp)
                .fillMaxWidth()
                .height(40.dp),
            content = "进入${society.name}领取",
            radius = 10.dp
        ) {
            // A missing society id or cover image is passed as an empty string, so onJump always
            // receives non-null values.
            onJump(society.id ?: "", society.coverImage ?: "")
        }
        SpacerV(height = 13.dp)
        Text(
            text = stringResource(R.string.close),
            modifier = Modifier
                .noRippleClick {
                    onCancel()
                },
            color = colorResource(id = R.color.color_000000_40),
            fontSize = 13.sp
        )

    }
}

@Preview
@Composable
private fun FreeNftContentPreview() {
    // Preview with no-op callbacks, used only by the Compose tooling.
    FreeNftContent(
        NftGoodsDetails(
            name = "NFT Name",
            coverUrl = "" // Replace with actual URL for preview if needed
        ),
        Society(
            id = "1",
            name = "Society Name",
            coverImage = "" // Replace with actual URL for preview if needed
        ),
        { _, _ -> },
        {}
    )
}
