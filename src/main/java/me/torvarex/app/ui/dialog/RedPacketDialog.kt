/*
 * Shows a red packet in a popup whose Compose content is driven by two observable fields. Tapping
 * the open button sets showLoading and passes the packet's instance code to openCallback. The
 * caller then reports back through updateOpenRet with the claim result, which turns the card to
 * its opened side, or through dismissLoading when there is no result to show. ReadPacketContent
 * holds no state of its own and redraws from redPacketInfo, the claim result and the loading flag.
 */
package me.torvarex.app.ui.dialog

import android.content.Context
import android.view.Gravity
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.ui.common.components.defaultPlaceHolder
import me.torvarex.app.common.ext.inPopupWindow
import me.torvarex.app.network.entity.ClaimRedPacket
import me.torvarex.app.network.entity.RedPacketInfo
import me.torvarex.app.ui.dialog.base.WrapContentPopup

class RedPacketDialog(val context: Context, val redPacketInfo: RedPacketInfo, val openCallback: (String) -> Unit) :
        WrapContentPopup(context) {

    /**
     * Set to true by onOpen and to false by both dismissLoading and updateOpenRet; it is held in
     * mutableStateOf, so each write recomposes the content.
     */
    private var showLoading by mutableStateOf(false)
    /**
     * Null keeps the card closed; a non-null claim result switches it to the opened side, which
     * shows the amount.
     */
    private var openRetState: ClaimRedPacket? by mutableStateOf(null)

    init {
        val view = ComposeView(context).apply {
            setContent {
                // The remember call is keyed on the dialog instance, so the lambda is built once
                // and survives recompositions instead of being recreated on every redraw.
                val onOpen = remember(this@RedPacketDialog) {
                    { redId: String ->
                        showLoading = true
                        this@RedPacketDialog.openCallback(redId)
                        Unit
                    }
                }

                val onDismiss = remember(this@RedPacketDialog) {
                    {
                        this@RedPacketDialog.dismiss()
                        Unit
                    }
                }
                // Reading showLoading and openRetState here subscribes this content to both, so
                // the setters below take effect without any explicit refresh.
                ReadPacketContent(
                        redPacketInfo = redPacketInfo,
                        openRet = openRetState,
                        showLoading = showLoading,
                        onOpen = onOpen,
                        onDismiss = onDismiss
                )
            }
        }
        setPopupGravity(Gravity.CENTER)
        setBackPressEnable(true)
        setOutSideDismiss(false)
        setContentView(view.inPopupWindow(context))
    }

    /**
     * Clears only the spinner; openRetState is untouched, so an unopened packet shows its open
     * button again.
     */
    fun dismissLoading() {
        showLoading = false
    }

    /**
     * Passing null clears loading and leaves the card on its unopened side, the same result as
     * dismissLoading on a closed card.
     */
    fun updateOpenRet(data: ClaimRedPacket?) {
        showLoading = false
        openRetState = data
    }
}

/**
 * The red packet card. Before opening it shows the sender, the title and, while the packet can
 * still be claimed, the open button (a spinner while showLoading); a packet that is used up or
 * expired says so instead. Once openRet arrives the card turns to the opened side and shows the
 * amount received. The close icon under the card calls onDismiss.
 */
@Composable
fun ReadPacketContent(
    redPacketInfo: RedPacketInfo,
    openRet: ClaimRedPacket?,
    showLoading: Boolean,
    onOpen: (String) -> Unit,
    onDismiss: () -> Unit
) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // The card is a fixed 300 by 420 dp. Its background is stretched with FillBounds to fill
        // exactly this box, and the artwork switches to the opened version once openRet is
        // non-null.
        Box(modifier = Modifier.size(300.dp, 420.dp)) {
            Image(
                painter = painterResource(if (openRet == null) R.mipmap.bg_redpacket else R.mipmap.bg_redpacket_opened),
                contentDescription = "",
                modifier = Modifier.matchParentSize(),
                contentScale = ContentScale.FillBounds
            )
            // The header starts 48 dp down with 24 dp of padding on each side, so names and titles
            // wrap or ellipsize within 300 - 48 = 252 dp.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 48.dp, start = 24.dp, end = 24.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The model is null when sendUseInfo or its avatar is null.
                    AsyncImage(
                        model = redPacketInfo.sendUseInfo?.avatar,
                        contentDescription = "",
                        modifier = Modifier
                            .size(24.dp)
                            .clip(CircleShape),
                        placeholder = defaultPlaceHolder(),
                        contentScale = ContentScale.Crop
                    )
                    SpacerH(6.dp)
                    // A missing sender or nickname leaves only the suffix text, shown on one
                    // ellipsized line.
                    Text(
                        text = "${redPacketInfo.sendUseInfo?.nickname ?: ""}的红包",
                        color = Color(0xFFFFE2B1),
                        fontSize = 14.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
                SpacerV(16.dp)
                // The closed side shows the title on at most two centered lines; a null title
                // shows nothing.
                if (openRet == null) {
                    Text(
                        text = redPacketInfo.title ?: "",
                        color = Color(0xFFFFE2B1),
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Medium,
                        textAlign = TextAlign.Center,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                } else {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Only a currencyType of exactly "LZ" picks the LZ icon; any other value,
                        // null included, falls through to the LD icon.
                        Image(
                            painter = painterResource(if (openRet.currencyType == "LZ") R.mipmap.ic_redpacket_lz else R.mipmap.ic_redpacket_ld),
                            contentDescription = "",
                            modifier = Modifier.size(28.dp)
                        )
                        SpacerH(6.dp)
                        // A null receiveAmount renders as "0".
                        Text(
                            text = "${openRet.receiveAmount ?: 0}",
                            color = Color(0xFFE8372C),
                            fontSize = 36.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    SpacerV(8.dp)
                    Text(text = "已存入你的账户", color = Color(0xFF8C5A2B), fontSize = 12.sp)
                }
            }
            // The action area exists only on the closed side and is anchored 64 dp above the
            // card's bottom edge.
            if (openRet == null) {
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = 64.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // Status is checked before the loading flag. COMPLETE or EXPIRE shows its
                    // notice even while showLoading is true, and every other status, null
                    // included, gets the spinner or the button.
                    when (redPacketInfo.instanceStatus) {
                        RedPacketInfo.RedPacketStatus.COMPLETE ->
                            Text(text = "红包已被领完", color = Color(0xFFFFE2B1), fontSize = 16.sp)

                        RedPacketInfo.RedPacketStatus.EXPIRE ->
                            Text(text = "红包已过期", color = Color(0xFFFFE2B1), fontSize = 16.sp)

                        else -> if (showLoading) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(40.dp),
                                color = Color(0xFFFFE2B1)
                            )
                        } else {
                            // Only a packet with a code can be claimed; the code goes to onOpen.
                            Image(
                                painter = painterResource(R.mipmap.ic_redpacket_button),
                                contentDescription = "",
                                modifier = Modifier
                                    .size(96.dp)
                                    .noRippleClick {
                                        redPacketInfo.instanceCode?.let { onOpen(it) }
                                    }
                            )
                        }
                    }
                }
            }
        }
        // The close icon sits outside the 420 dp box, so it stays tappable on both sides of the
        // card and while loading.
        SpacerV(24.dp)
        Image(
            painter = painterResource(R.mipmap.ic_redpacket_close),
            contentDescription = "",
            modifier = Modifier
                .size(32.dp)
                .noRippleClick { onDismiss() }
        )
    }
}
