/*
 * Shows the screen for starting a new society: a background image on top, a heading, and one
 * pill-shaped row for each CreateSocietyType. The activity owns the navigation. Back finishes it,
 * and a tap on any row opens the society form as a web page with a title bar through NavTask and
 * WebNav. CreateSocietyScreen keeps no state of its own. It only lays out the rows and passes the
 * same click callback down to each one.
 */
package me.torvarex.app.ui.society

import androidx.activity.compose.setContent
import me.torvarex.app.navigation.WebNav
import me.torvarex.app.navigation.proxy.NavTask
import me.torvarex.app.ui.base.BaseActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.ui.common.components.AppScreen

class CreateSocietyActivity : BaseActivity() {

    /**
     * The activity adds no logic beyond this. It installs the Compose content and ties the
     * screen's two callbacks to finishing the activity and to launching the web form.
     */
    override fun initContentView() {
        setContent {
            CreateSocietyScreen(
                onBack = { finish() },
                onItemClick = {
                    // 打开创建社群表单页
                    NavTask(WebNav::class.java).context(this@CreateSocietyActivity).create()
                        .web(CREATE_URL, showTitleBar = true)
                }
            )
        }
    }

    /**
     * The address is private to this activity and is only read by the row click handler above.
     */
    private companion object {
        @Deprecated("待接入 AppConfig")
        const val CREATE_URL = "https://forms.example/share/base/form/create-community"
    }
}

@Composable
fun CreateSocietyScreen(
    onBack: () -> Unit,
    onItemClick: () -> Unit,
) {
    // The background image does not use innerPadding. The column below offsets itself by the top
    // value of that padding.
    AppScreen(
        onBackClick = onBack,
        titleContainerAlpha = 0f,
        title = "",
    ) { innerPadding ->

        Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
            // 顶部背景图
            Image(
                painter = painterResource(R.mipmap.bg_create_society_top),
                contentDescription = null,
                modifier = Modifier.fillMaxWidth().aspectRatio(1.44f),
                contentScale = ContentScale.Crop,
            )
        }

        Column(
            modifier = Modifier
                .padding(top = innerPadding.calculateTopPadding())
                .fillMaxSize(),
        ) {
            SpacerV(32.dp)
            // 标题文字
            Text(
                text = "HI，快来创建您的领地空间",
                modifier = Modifier.padding(start = 24.dp),
                color = colorResource(R.color.color_000000),
                fontSize = 24.sp,
                fontWeight = FontWeight.SemiBold,
            )

            SpacerV(72.dp)
            // 创建类型列表
            Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
                // The rows follow the enum's declaration order (merchant, channel, personal), with
                // 16dp between them.
                CreateSocietyType.entries.forEach { type ->
                    CreateSocietyItem(type = type, onItemClick = onItemClick)
                }
            }
        }
    }
}

@Composable
private fun CreateSocietyItem(type: CreateSocietyType, onItemClick: () -> Unit) {
    // The modifier order matters here. The outer 16dp padding sets the row in from the screen
    // edges. Next the 72dp height and a 50 percent corner shape give a full pill with 36dp end
    // radii. The inner 24dp padding then keeps the content away from the rounded ends.
    Row(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
            .height(72.dp)
            .background(colorResource(R.color.color_FFFFFF), RoundedCornerShape(50))
            .padding(horizontal = 24.dp)
            .noRippleClick { onItemClick() },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(
            painter = painterResource(type.icon),
            contentDescription = type.title,
            modifier = Modifier.size(52.dp)
        )

        SpacerH(24.dp)

        // With weight 1 the text column takes whatever width is left after the 52dp icon, the 24dp
        // spacer and the 12dp arrow, so long descriptions wrap here rather than push the arrow off
        // the row.
        Column(
            modifier = Modifier.weight(1f)
        ) {
            Text(
                text = type.title,
                color = colorResource(R.color.color_000000),
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
            )

            SpacerV(12.dp)

            Text(
                text = type.description,
                color = colorResource(R.color.color_888888),
                fontSize = 12.sp,
                fontWeight = FontWeight.Normal,
            )
        }

        Image(
            painter = painterResource(R.mipmap.ic_right_arrow_small),
            contentDescription = "",
            modifier = Modifier.size(12.dp)
        )
    }
}
