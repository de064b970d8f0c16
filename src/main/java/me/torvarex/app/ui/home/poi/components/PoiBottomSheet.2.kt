package me.torvarex.app.ui.home.poi.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import kotlinx.coroutines.Job
import me.torvarex.app.common.ext.appendOrUpdateQueryParam
import me.torvarex.app.ui.home.HomeViewModel
import me.torvarex.app.utils.UrlBuilder

@Composable
fun PoiBottomSheetContent(
    viewModel: HomeViewModel,
    onClickDetailsHome: () -> Unit
) {
    // remember keeps this URL across recompositions but not after leaving composition.
    var queryUrl by remember { mutableStateOf("") }

    // Page shown before a product or store page was opened
    var previousUrl by remember { mutableStateOf("") }

    // Time of the last like action
    var lastLikeTime by remember { mutableStateOf(0L) }

    var pipMode by remember { mutableStateOf(false) }

    var job by remember { mutableStateOf<Job?>(null) }

    // The like callback reads bizId when clicked, and a null bizId is sent as "".
    val contentInfo by viewModel.mapContentInfo.collectAsState()

    // Product and store clicks copy the current queryUrl into previousUrl before replacing it.
    // Query-parameter changes merge into the current URL rather than replacing it.
    // onClickDetailsHome runs only after queryUrl is updated.
    PoiContentWebView(
        url = queryUrl,
        onQueryParamsChange = { params ->
            queryUrl = queryUrl.appendOrUpdateQueryParam(params)
            onClickDetailsHome()
        },
        onLikeClick = { contentCode ->
            viewModel.likeOrCancel(contentInfo.bizId ?: "", contentCode)
            lastLikeTime = System.currentTimeMillis()
        },
        onProductClick = { spuCode, _ ->
            previousUrl = queryUrl
            queryUrl = UrlBuilder.dynamic()
                .path("/subPackages/ld-customer-ec/pages/productDetails/index")
                .addParam("spuCode", spuCode)
                .build()
            onClickDetailsHome()
        },
        onStoreClick = { code ->
            previousUrl = queryUrl
            queryUrl = UrlBuilder.dynamic()
                .path("/subPackages/ld-customer-ec/pages/storeHome/index")
                .addParam("merchantCode", code)
                .build()
            onClickDetailsHome()
        }
    )
}
