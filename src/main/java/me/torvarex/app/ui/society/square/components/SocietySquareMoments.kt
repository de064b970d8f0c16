package me.torvarex.app.ui.society.square.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import coil3.compose.AsyncImage
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.network.entity.SocietySquareMomentsBean
import me.torvarex.app.ui.common.components.defaultPlaceHolder
import me.torvarex.app.ui.society.square.SocietySquareActions

private val commonMomentsBgColor = Color(0xFFEAEDF4)

private val commonMomentsBgShape = RoundedCornerShape(
    topStart = 4.dp,
    topEnd = 12.dp,
    bottomEnd = 12.dp,
    bottomStart = 12.dp
)

@Composable
fun SquareMomentsItem(
    item: SocietySquareMomentsBean.SocietySquareMomentsItem,
    actions: SocietySquareActions
) {
    ConstraintLayout(modifier = Modifier.fillMaxWidth())
    {
        val (avatarTopRef, avatarBottomRef, centerRef) = createRefs()

        // Clipping comes after sizing, so the 8dp rounding applies to the 38dp box.
        AsyncImage(model = item.coverImage,
            contentDescription = "",
            modifier = Modifier
                .size(38.dp)
                .constrainAs(avatarTopRef) {
                }
                .clip(RoundedCornerShape(8.dp))
                .noRippleClick(onClick = {

                }),
            placeholder = defaultPlaceHolder(),
            contentScale = ContentScale.Crop
        )

        // Declared after the cover, so the frame is drawn on top of it.
        AsyncImage(
            model = item.avatarFrameUrl,
            contentDescription = "",
            modifier = Modifier
                .size(63.dp)
                .constrainAs(avatarBottomRef) {
                    // The 63dp frame is centred on the 38dp cover, so it overhangs it by 12.5dp on
                    // every side ((63 - 38) / 2).
                    centerTo(avatarTopRef)
                }
        )

        Column(
            modifier = Modifier
                .wrapContentHeight()
                .constrainAs(centerRef) {
                    // The column's top lines up with the cover's top, not the larger frame's.
                    top.linkTo(avatarTopRef.top)
                    // The column starts at the cover's own edge, not the frame's, so the frame's
                    // 12.5dp overhang overlaps the column's start.
                    start.linkTo(avatarTopRef.end)
                }
                .noRippleClick(onClick = {
                }), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
        ) {
            // Centring vertically lines up the 16dp icon, the 14sp name and the 20dp level image.
            Row(verticalAlignment = Alignment.CenterVertically)
            {
                AsyncImage(
                    model = item.typeIcon,
                    contentDescription = "",
                    modifier = Modifier
                        .size(16.dp)
                )
                SpacerH(4.dp)
                // A null name shows as empty text. One ellipsized line keeps the row a single line
                // high.
                Text(
                    text = item.societyName ?: "",
                    color = colorResource(R.color.color_333333),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis)

                SpacerH(2.dp)
                AsyncImage(
                    model = item.levelImageUrl,
                    contentDescription = "",
                    modifier = Modifier
                        .size(20.dp)
                )

            }

            SpacerV(8.dp)
            //点击背景

            SocietySquareMomentsColumn(
                onClick = {
                },
                content = {

                }
            )
            SpacerV(10.dp)

            //时间
            SocietySquareMomentsFooter(item.messageCreateTime ?: "", onClick = {
            })

            SocietySquareMomentsDivider()

        }


    }


}
