/*
 * Builds the user center screen. It collects six state flows from UserCenterViewModel and builds
 * one UserCenterActions of click handlers, most of which open web pages through NavTask and
 * UrlBuilder. Each time the lifecycle resumes, it fetches all of that data again.
 * UserCenterContent then lays out a scrolling column of header, assets and entry groups under an
 * app bar. The bar's background alpha and back-icon colour follow how far the content has scrolled
 * compared with the bar's measured height. Several handlers choose their target page from the
 * state at click time, so the same tap can open different pages as data arrives.
 */
package me.torvarex.app.ui.user

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.common.ext.calculateBottomPaddingWithFallback
import me.torvarex.app.common.ext.findActivity
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.navigation.ProfileNav
import me.torvarex.app.navigation.UserCenterNav
import me.torvarex.app.navigation.WebNav
import me.torvarex.app.navigation.proxy.NavTask
import me.torvarex.app.network.entity.AccountWalletBean
import me.torvarex.app.network.entity.DigitWalletBean
import me.torvarex.app.network.entity.NftDetailBean
import me.torvarex.app.network.entity.SocietyDetailBean
import me.torvarex.app.network.entity.UserInfo
import me.torvarex.app.ui.common.components.AppScreen
import me.torvarex.app.ui.user.components.EntriesGroup
import me.torvarex.app.ui.user.components.UserCenterAssets
import me.torvarex.app.ui.user.components.UserCenterTopHeader
import me.torvarex.app.utils.KVUtils
import me.torvarex.app.utils.UrlBuilder
import me.torvarex.app.utils.rememberMutableStateOf

private const val DEFAULT_NFT_CODE = "NG-LH00000000"

@Composable
fun UserCenterScreen(isHomeTab: Boolean = false, viewModel: UserCenterViewModel = hiltViewModel()) {
    // Each value is a lifecycle-aware State, so collection stops while the screen is below
    // STARTED. The click lambdas below read these delegated values when they run, not when they
    // are created.
    val userCenterInfo by viewModel.userCenterInfo.collectAsStateWithLifecycle()
    val digitWallet by viewModel.digitWallet.collectAsStateWithLifecycle()
    val nftPriceInfo by viewModel.nftPriceInfo.collectAsStateWithLifecycle()
    val walletData by viewModel.walletData.collectAsStateWithLifecycle()
    val showcaseState by viewModel.showcaseState.collectAsStateWithLifecycle()
    val nftDetailState by viewModel.nftDetailState.collectAsStateWithLifecycle()

    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember has no keys, so the actions object and the context it captures are built once for
    // this composition. It is passed unchanged to every section below.
    val actions = remember {
        UserCenterActions(
            onHeadClick = { NavTask(ProfileNav::class.java).context(context).create().avatar() },
            onInviteMerchantClick = {
                NavTask(WebNav::class.java).context(context).create().web(
                    UrlBuilder.dynamic().path("/subPackages/ld-customer-user/pages/inviteRelationGraph/index").build()
                )
            },
            onDetailClick = {
                NavTask(WebNav::class.java).context(context).create().web(
                    UrlBuilder.dynamic().path("/subPackages/ld-customer-user/pages/userState/index")
                        .addParam("userKey", userCenterInfo?.userKey ?: "").build()
                )
            },
            onSettingClick = { NavTask(UserCenterNav::class.java).context(context).create().settings() },
            onEditProfileClick = { NavTask(ProfileNav::class.java).context(context).create().profileEdit() },
            onFollowClick = {
                NavTask(WebNav::class.java).context(context).create().web(
                    UrlBuilder.dynamic().path("/subPackages/ld-customer-user/pages/myInterest/index")
                        .addParam("userKey", userCenterInfo?.userKey ?: "")
                        .addParam("type", "FOLLOW").build()
                )
            },
            onFansClick = {
                NavTask(WebNav::class.java).context(context).create().web(
                    UrlBuilder.dynamic().path("/subPackages/ld-customer-user/pages/myInterest/index")
                        .addParam("userKey", userCenterInfo?.userKey ?: "")
                        .addParam("type", "FANS").build()
                )
            },
            onNftClick = {
                val path: String
                val code: String
                when {
                    // Species 0 is checked before type, so a species-0 item never reaches the
                    // blind-box branch. When nftDetailState is null, both conditions are false and
                    // the else branch runs with an empty code.
                    nftDetailState?.goods?.species == 0 -> {
                        // Example: with species 0 and a null or empty detail code, the afterNft
                        // branch is skipped. The beforeNft page then opens with the goods code
                        // instead.
                        if (!nftDetailState?.code.isNullOrEmpty()) {
                            path = "/subPackages/ld-customer-web3/pages/afterNft/index"
                            // This branch uses the detail's own code, while the other three
                            // branches use the goods code.
                            code = nftDetailState?.code ?: ""
                        } else {
                            path = "/subPackages/ld-customer-web3/pages/beforeNft/index"
                            code = nftDetailState?.goods?.code ?: ""
                        }
                    }
                    // This branch is reached only when species is not 0 (or is null) and type is
                    // exactly 1. Any other type, including null, falls to the series page.
                    nftDetailState?.goods?.type == 1 -> {
                        path = "/subPackages/ld-customer-web3/pages/blindBox/index"
                        code = nftDetailState?.goods?.code ?: ""
                    }
                    else -> {
                        path = "/subPackages/ld-customer-web3/pages/SeriesDetails/index"
                        code = nftDetailState?.goods?.code ?: ""
                    }
                }
                NavTask(WebNav::class.java).context(context).create().web(
                    UrlBuilder.dynamic().path(path).addParam("code", code).build()
                )
            },
            onWalletClick = {
                NavTask(WebNav::class.java).context(context).create()
                    .web(UrlBuilder.dynamic().path("/subPackages/ld-customer-user/pages/myWallet/index").build())
            },
            onLDXClick = {
                NavTask(WebNav::class.java).context(context).create()
                    .web(UrlBuilder.dynamic().path("/subPackages/ld-customer-user/pages/billingDetails/index").addParam("type", "LDX").build())
            },
            onLDEClick = {
                NavTask(WebNav::class.java).context(context).create()
                    .web(UrlBuilder.dynamic().path("/subPackages/ld-customer-user/pages/billingDetails/index").addParam("type", "LDE").build())
            },
            onAssetsClick = {
                val path =
                    if (userCenterInfo?.isOpenAsset == false) "/subPackages/ld-customer-user/pages/authentication/indexInput"
                    else "/subPackages/ld-customer-web3/pages/myNFT/index"
                NavTask(WebNav::class.java).context(context).create().web(UrlBuilder.dynamic().path(path).build())
            },
            onSalerClick = {
                val path =
                    if ((digitWallet?.holdCount ?: 0) > 0) "/subPackages/ld-customer-user/pages/openAccount/openIndex"
                    else "/subPackages/ld-customer-web3/pages/becomeDistributor/index"
                NavTask(WebNav::class.java).context(context).create().web(UrlBuilder.dynamic().path(path).build())
            },
            onActivityClick = {
                NavTask(WebNav::class.java).context(context).create()
                    .web(UrlBuilder.dynamic().path("/subPackages/ld-customer-content/pages/activity/index").build())
            },
            onOrderClick = {
                NavTask(WebNav::class.java).context(context).create()
                    .web(UrlBuilder.dynamic().path("/subPackages/ld-customer-ec/pages/orderList/index").build())
            },
            onInvite = {
                NavTask(WebNav::class.java).context(context).create()
                    .transparentWeb(UrlBuilder.dynamic().path("/subPackages/ld-customer-user/pages/invitation/C2BSharePage").addParam("shareType", "C2B").build())
            },
            onBack = { context.findActivity()?.finish() },
            onAuthClick = {
                NavTask(WebNav::class.java).context(context).create()
                    .web(UrlBuilder.dynamic().path("/subPackages/ld-customer-user/pages/authentication/indexInput").build())
            },
            onWithdrawClick = {
                val path =
                    if (walletData?.promoter == 0) "/subPackages/ld-customer-web3/pages/becomeDistributor/index"
                    else if (walletData?.cash == null) "/subPackages/ld-customer-user/pages/openAccount/openIndex"
                    else "/subPackages/ld-customer-user/pages/cashWallet/index"
                NavTask(WebNav::class.java).context(context).create().web(UrlBuilder.dynamic().path(path).build())
            },
            onShopClick = {
                NavTask(WebNav::class.java).context(context).create()
                    .web(UrlBuilder.dynamic().path("/subPackages/ld-customer-ec/pages/landLdeShop/index").build())
            },
            onCouponClick = {
                NavTask(WebNav::class.java).context(context).create()
                    .web(UrlBuilder.dynamic().path("/subPackages/ld-customer-member/pages/myCoupons/index").build())
            },// 优惠券
            onLevelClick = {
                NavTask(WebNav::class.java).context(context).create()
                    .web(UrlBuilder.dynamic().path("/subPackages/ld-customer-content/pages/landTask/ContributionDetails").build())
            },//贡献点
            onCashClick = {
                val path =
                    if (userCenterInfo?.identityVerified == true) "/subPackages/ld-customer-user/pages/openAccountInfo/indexV2"
                    else "/subPackages/ld-customer-user/pages/authentication/indexInput"
                NavTask(WebNav::class.java).context(context).create().web(UrlBuilder.dynamic().path(path).build())
            },
            onCreateWalletClick = {
                val path = when {
                    // Only an explicit false sends the user to authentication. A null or unloaded
                    // identityVerified falls through to the wallet check.
                    userCenterInfo?.identityVerified == false -> "/subPackages/ld-customer-user/pages/authentication/indexInput"
                    // A null cash value means no cash account exists yet, so the account-opening
                    // page is shown instead of the balance page.
                    walletData?.cash == null -> "/subPackages/ld-customer-user/pages/openAccountInfo/indexV2"
                    else -> "/subPackages/ld-customer-user/pages/balancePage/index"
                }

                NavTask(WebNav::class.java).context(context).create().web(UrlBuilder.dynamic().path(path).build())
            },
            onCommodityCartClick = {
                NavTask(WebNav::class.java).context(context).create()
                    .web(UrlBuilder.dynamic().path("/subPackages/ld-customer-ec/pages/selectGoods/SelectionCar").build())
            },//橱窗管理
            onPromoteRecordClick = {
                NavTask(WebNav::class.java).context(context).create()
                    .web(UrlBuilder.dynamic().path("/subPackages/ld-customer-user/pages/shareRecord/index").build())
            },//分享记录
            onShowcaseClick = {
                NavTask(WebNav::class.java).context(context).create().web(
                    UrlBuilder.dynamic().path("/subPackages/ld-customer-ec/pages/shopwindowState/index")
                        .addParam("userKey", userCenterInfo?.userKey ?: "")
                        .addParam("societyId", showcaseState?.societyId ?: "").build()
                )
            }
        )
    }

    // The fetch runs on every resume, not only on first composition. Returning from any of the web
    // pages opened above therefore refreshes the screen.
    LifecycleResumeEffect(Unit) {
        fetchData(viewModel)
        // Nothing needs undoing on pause. The block is still required, because the effect body
        // must end by returning onPauseOrDispose.
        onPauseOrDispose { }
    }

    // The collected values and the remembered actions are handed to the stateless layout.
    // Recomposition here is driven only by state changes.
    UserCenterContent(
        userCenterInfo = userCenterInfo,
        digitWallet = digitWallet,
        walletData = walletData,
        actions = actions,
        isHomeTab = isHomeTab,
        showcaseState = showcaseState,
        nftDetailState = nftDetailState
    )
}

/**
 * Each call only starts a request. Results come back through the view-model flows collected in
 * UserCenterScreen, not as return values.
 */
private fun fetchData(viewModel: UserCenterViewModel) {
    viewModel.fetchUserData()
    viewModel.fetchDigitWallet()
    viewModel.fetchWallet()
    viewModel.fetchShowcaseState()
    viewModel.fetchNftInfo()
}

@Composable
private fun UserCenterContent(
    userCenterInfo: UserInfo?,
    digitWallet: DigitWalletBean,
    walletData: AccountWalletBean,
    actions: UserCenterActions,
    isHomeTab: Boolean = false,
    showcaseState: SocietyDetailBean? = null,
    nftDetailState: NftDetailBean? = null,
) {
    // Holds the app bar's height in pixels, with 0 meaning it has not been measured yet. It is the
    // divisor for scrollFraction.
    var heightPx by rememberMutableStateOf(initValue = 0)
    val scrollState = rememberScrollState()
    // 只计算一次：避免重组时重复读 KV
    val bottomBarHeight = remember {
        // Off the home tab there is no bottom bar to clear, so no extra padding is added. The
        // stored value is used as a dp amount in the column padding.
        if (isHomeTab) {
            // If nothing has been saved under this key, 85 is used.
            KVUtils.getFloat(key = "home_bottom_bar_height", defValue = 85f)
        } else 0f
    }

    // derivedStateOf makes readers recompose only when the fraction changes, not on every scroll
    // pixel once it has reached 1.
    val scrollFraction by remember {
        derivedStateOf {
            // The zero check avoids dividing by an unmeasured height. Example: heightPx 200 with
            // scroll 50 gives 0.25, and scroll 400 gives 2, which is clamped to 1.
            if (heightPx == 0) 0f else (scrollState.value.toFloat() / heightPx).coerceIn(0f, 1f)
        }
    }

    // The target colour moves from white at the top to black once scrolled past one bar height.
    // Example: a fraction of 0.25 targets a colour a quarter of the way from white to black.
    // Changes to that target are animated rather than applied at once.
    val animatedColor by animateColorAsState(
        lerp(colorResource(R.color.color_FFFFFF), colorResource(R.color.color_000000), scrollFraction)
    )

    // The bar's white container fades in as scrollFraction rises while the icon darkens. The back
    // button is hidden on the home tab, where there is no screen to leave.
    AppScreen(
        modifier = Modifier.fillMaxSize(),
        appBarModifier = Modifier.onGloballyPositioned {
            // Only the first non-zero measurement is stored. Later size changes of the bar do not
            // change the scroll scale.
            if (heightPx == 0) heightPx = it.size.height
        },
        title = "",
        showAction = true,
        showBack = !isHomeTab,
        titleContainerAlpha = scrollFraction,
        navigationIconColor = animatedColor,
        titleContainerColor = colorResource(R.color.color_FFFFFF),
        navigationRes = R.mipmap.ic_back_home_btn,
        onBackClick = actions.onBack,
        actionContent = {
            Image(
                painter = painterResource(R.mipmap.ic_user_center_invite),
                contentDescription = "",
                modifier = Modifier.noRippleClick(click = { actions.onInvite() }),
            )
        }
    ) { innerPadding ->

        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
                .padding(bottom = innerPadding.calculateBottomPaddingWithFallback() + bottomBarHeight.dp)
        ) {
            // The header gets the NFT detail so it can show the item that onNftClick routes on.
            UserCenterTopHeader(
                userCenterInfo,
                nftDetail = nftDetailState,
                actions = actions
            )

            SpacerV(12.dp)

            // Gets digitWallet and walletData, the same values that onSalerClick and
            // onWithdrawClick branch on.
            UserCenterAssets(
                digitWallet,
                walletData = walletData,
                userInfo = userCenterInfo,
                actions = actions
            )
            // The entry list shares the same actions instance and gets the showcase state that
            // onShowcaseClick reads its societyId from.
            EntriesGroup(actions, walletData,showcaseState)
        }
    }
}
