/*
 * Draws the about page: a titled screen whose back action closes the hosting activity, the
 * launcher icon, the installed version, and a label that doubles as a hidden entry point. Both
 * click handlers are wrapped in remember keyed on the context, so each lambda is kept across
 * recompositions while the context stays the same. The hidden entry relies on multiClick counting
 * taps before it navigates through the user center navigator.
 */
package me.torvarex.app.ui.user.about

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.blankj.utilcode.util.AppUtils
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.common.ext.findActivity
import me.torvarex.app.common.ext.multiClick
import me.torvarex.app.navigation.Navigators
import me.torvarex.app.navigation.UserCenterNav
import me.torvarex.app.ui.common.components.AppScreen

@Composable
fun AboutScreen() {
    val context = LocalContext.current
    AppScreen(
        title = stringResource(id = R.string.title_about_us),
        onBackClick = remember(context) {
            {
                // findActivity can return null when the context has no activity behind it, and
                // then the back action does nothing.
                context.findActivity()?.finish()
            }
        }
    ) {
        // The padding here is the value AppScreen passes to its content, and applying it first
        // keeps the column inside that inset.
        Column(
            modifier = Modifier
                .padding(it)
                .fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            SpacerV(56.dp)
            Image(
                painter = painterResource(id = R.mipmap.ic_launcher),
                contentDescription = "",
                modifier = Modifier.size(158.dp)
            )
            SpacerV(24.dp)
            // The label resource is joined directly to the version name, so any separator or
            // spacing has to be part of the label string.
            Text(
                stringResource(id = R.string.label_version_name) + AppUtils.getAppVersionName(),
                color = colorResource(id = R.color.color_000000),
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold
            )
            SpacerV(14.dp)
            // Tapping the ICP label 10 times opens the developer page
            Text(
                stringResource(id = R.string.label_icp),
                Modifier.multiClick(
                    10,
                    onTriggered = remember(context) {
                        {
                            // Each trigger builds a new navigator for UserCenterNav from the
                            // current context and calls dev() on the created result.
                            Navigators
                                .with<UserCenterNav>(context)
                                .context(context)
                                .create().dev()
                        }
                    }
                ),
                color = colorResource(id = R.color.color_000000),
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}
