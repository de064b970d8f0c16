/*
 * Supplies the content for each home bottom-navigation tab; every lambda receives a HomeTab but
 * none reads it. The earn-task and IDO tabs show a WebScreen whose URL comes from
 * UrlBuilder.dynamic() with a page path and hasTab=1, while the user-center and society-square
 * tabs call native screens with isHomeTab set.
 */
package me.torvarex.app.ui.home.components

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import me.torvarex.app.ui.society.square.SocietySquareScreen
import me.torvarex.app.ui.user.UserCenterScreen
import me.torvarex.app.ui.web.WebScreen
import me.torvarex.app.utils.KVUtils
import me.torvarex.app.utils.UrlBuilder

/**
 * The page path is a fixed constant, so this tab builds the same URL on every composition.
 */
internal val earnTaskTabContent: @Composable (HomeTab) -> Unit = {
    val ldEarnTask = "/subPackages/ld-customer-content/pages/landTask/index"


    WebScreen(
        modifier = Modifier.fillMaxSize(),
        destUrl = UrlBuilder.dynamic()
            .path(ldEarnTask)
            .addParam("hasTab", "1")
            .build(),
        0L,
    )
}

internal val idoTabContent: @Composable (HomeTab) -> Unit = {
    // The IDO plaza is shown when enabled in the show config, otherwise the poster page
    val isIdo = KVUtils.getShowConfig().ido
    val idoSplash =
        if (isIdo) {
            "/subPackages/ld-customer-web3/pages/idoPlaza/index"
        } else {
            "/subPackages/ld-customer-web3/pages/idoPoster/indexV2"
        }

    WebScreen(
        modifier = Modifier.fillMaxSize(),
        destUrl = UrlBuilder.dynamic()
            .path(idoSplash)
            .addParam("hasTab", "1")
            .build(),
        0L,
    )
}

internal val userCenterTabContent: @Composable (HomeTab) -> Unit = {
    UserCenterScreen(
        isHomeTab = true,
    )
}

// Tab without content
internal val emptyTabContent: @Composable (HomeTab) -> Unit = {}

internal val societySquareTabContent: @Composable (HomeTab) -> Unit = {
    SocietySquareScreen(isHomeTab = true)
}
