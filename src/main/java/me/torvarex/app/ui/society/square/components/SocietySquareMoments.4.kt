package me.torvarex.app.ui.society.square.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.network.entity.SocietySquareMomentsBean

// Level-up moments: shows the previous and the current level badges with an arrow between them.
@Composable
private fun SocietyLevelUpMoments(
    icon: Int,
    title: String,
    levelUpgrade: SocietySquareMomentsBean.LevelUpgrade?
) {
    SocietySquareMomentsCommonTitle(icon, title)
    SpacerV(10.dp)
    // The two padding calls add up: 12dp on each side, 6dp above and 12dp below. spacedBy(8.dp)
    // leaves the same gap on both sides of the arrow.
    Row(
        modifier = Modifier
            .wrapContentSize()
            .padding(horizontal = 12.dp)
            .padding(top = 6.dp, bottom = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Previous level: a 50dp badge with its "LV." label centred beneath it. The level and
        // image URL are both read from levelUpgrade.
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            AsyncImage(
                model = levelUpgrade?.preLevelImageUrl,
                contentDescription = "",
                modifier = Modifier.size(50.dp)
            )
            Text(
                text = "LV.${levelUpgrade?.preLevel}",
                color = colorResource(R.color.color_000000),
                fontSize = 12.sp,
                fontFamily = FontFamily(Font(R.font.shuheiti, weight = FontWeight.Bold))
            )
        }

        // The 40dp arrow is smaller than the 50dp badges. The row's CenterVertically keeps it
        // level with the badge columns.
        Image(
            painter = painterResource(R.mipmap.ic_society_moments_levelup_arrow),
            contentDescription = "",
            modifier = Modifier.size(40.dp))

        // Same layout and sizes as the previous-level column, so both sides line up around the
        // arrow.
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            AsyncImage(
                model = levelUpgrade?.nowLevelImageUrl,
                contentDescription = "",
                modifier = Modifier.size(50.dp)
            )
            Text(
                text = "LV.${levelUpgrade?.nowLevel}",
                color = colorResource(R.color.color_000000),
                fontSize = 12.sp,
                fontFamily = FontFamily(Font(R.font.shuheiti, weight = FontWeight.Bold))
            )
        }

    }
}
