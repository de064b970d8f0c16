package me.torvarex.app.ui.eventplaza

import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.annotation.Keep
import dagger.hilt.android.AndroidEntryPoint
import me.torvarex.app.navigation.Navigators
import me.torvarex.app.navigation.WebNav
import me.torvarex.app.utils.UrlBuilder

@Keep
@AndroidEntryPoint
class EventPlazaActivity : BaseComposeActivity<EventPlazaViewModel>() {

    /**
     * viewModels() resolves lazily, so mViewModel must not be read before the activity is
     * attached.
     */
    override val mViewModel: EventPlazaViewModel by viewModels()

    override fun initContentView() {
        setContent {
            // Retry and loadMore both call fetchEvents with no arguments, so these handlers do not
            // tell a first load from paging. joinEvent passes the event code and poster's user
            // key, with pageType fixed to ACTIVITY.
            EventPlazaScreen(actions = EventPlazaActions(
                back = {
                    finish()
                },
                retry = {
                    mViewModel.fetchEvents()
                },
                loadMore = {
                    mViewModel.fetchEvents()
                },
                onMyEventClick = {
                    Navigators.create<WebNav>(this@EventPlazaActivity)
                        .web(UrlBuilder.dynamic().path( "/subPackages/ld-customer-content/pages/activity/index").build())
                },
                joinEvent = { code, userKey ->
                    Navigators.create<WebNav>(this@EventPlazaActivity)
                        .web(UrlBuilder.dynamic().path("/subPackages/ld-customer-content/pages/dynamicDetails/activeContentV2")
                            .addParams( mapOf("code" to code, "pageType" to "ACTIVITY", "postUserkey" to userKey))
                            .build())
                },
                onLikeClick = {
                    mViewModel.likeOrCancel(it)
                }
            ))
        }
    }

}
