/*
 * Drives the society search screen: the activity builds the callbacks and the composable draws the
 * state held in SocietySearchViewModel. Callbacks change that state either directly, through
 * MutableStateFlow.update, or by calling the view model's search and clearHistory. The composable
 * collects the same state flow and picks between two layouts: the results view, or the history and
 * recommendation view. The system back button and the onBack callback both go through one path,
 * which first leaves the results view and only finishes the activity when results aren't shown.
 */
package me.torvarex.app.ui.society.search

import androidx.activity.compose.setContent
import androidx.activity.viewModels
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.update
import me.torvarex.app.bus.AppBus
import me.torvarex.app.bus.events.RefreshSocietyListEvent
import me.torvarex.app.ui.dialog.CommonConfirmDialog
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.ui.common.components.CommonEmptyPage
import me.torvarex.app.ui.society.search.components.SocietySearchHistory
import me.torvarex.app.ui.society.search.components.SocietySearchRecommend
import me.torvarex.app.ui.society.search.components.SocietySearchResult
import me.torvarex.app.ui.society.search.components.SocietyTopSearchBar

// 搜索圈子
@AndroidEntryPoint

class SocietySearchActivity : Hilt_SocietySearchActivity<SocietySearchViewModel>() {
    /**
     * With default keys, both viewModels() and hiltViewModel() resolve from this activity's
     * ViewModelStore, so the lambdas below change the same state the screen collects.
     */
    override val mViewModel: SocietySearchViewModel by viewModels()

    /**
     * Every callback is built inside one setContent call and captures this activity, which is
     * needed for the dialog and for finish().
     */
    override fun initContentView() {
        setContent {
            SocietySearchScreen(
                SocietySearchActions(
                    onBack = {
                        if (mViewModel.societySearchState.value.showSearchResult) {
                            // update does an atomic read-modify-write on the state flow, so the
                            // copy is based on the latest value.
                            mViewModel.societySearchState.update {
                                it.copy(
                                    searchText = "",
                                    showSearchResult = false
                                )
                            }
                        } else {
                            // Reached only when results are hidden, so a first back press from the
                            // results view returns to history and recommendations instead of
                            // closing.
                            finish()
                        }
                    },
                    onSearchValueChanged = {
                        mViewModel.societySearchState.update { state -> state.copy(searchText = it) }
                    },
                    onSearch = {
                        mViewModel.search(it)
                    },
                    onDeleteHistory = {
                        CommonConfirmDialog(
                            this,
                            "清除搜索记录",
                            "确定清除所有搜索记录么？",
                            "确认",
                            "取消",
                            true,
                            null,
                            { mViewModel.clearHistory() }).showPopupWindow()
                    },
                    onHistoryClick = {
                        mViewModel.societySearchState.update { state -> state.copy(searchText = it) }
                        mViewModel.search(it)
                    },
                    onClearContent = {
                        mViewModel.societySearchState.update {
                            // Clearing the field does the same reset as the first back press,
                            // hiding any results.
                            it.copy(
                                searchText = "",
                                showSearchResult = false,
                            )
                        }
                    },
                    resultLoadMore = {
                        mViewModel.search(it, true)
                    },
                    onOpenDetail = { id, img ->
                        val refreshList = RefreshSocietyListEvent(id, false, img, true);
                        AppBus.postOneShot(refreshList)
                        finish()
                    }
                )
            )
        }

    }

}

/**
 * Reads state only from the view model and reports every user event through actions, so it holds
 * no state of its own.
 */
@Composable
fun SocietySearchScreen(
    actions: SocietySearchActions,
    model: SocietySearchViewModel = hiltViewModel()
) {
    // Collection stops while the lifecycle is below STARTED, so updates made in the background
    // appear on return.
    val state by model.societySearchState.collectAsStateWithLifecycle()
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colorResource(id = R.color.common_background))
    ) {
        SocietyTopSearchBar(state, actions)
        // With results shown but the list empty, the empty page fills the remaining height below
        // the bar instead of the list.
        if (state.showSearchResult) {
            // 显示搜索结果
            if (state.searchResultList.isEmpty()) {
                CommonEmptyPage(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                )
            } else {
                SpacerV(16.dp)
                SocietySearchResult(
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .weight(1f)
                        .fillMaxWidth(), societySearchState = state, actions = actions
                )
            }
        } else {
            // The history block and its top spacer are left out entirely when there is no history,
            // so recommendations sit right under the bar.
            if (state.searchHistoryList.isNotEmpty()) {
                SpacerV(16.dp)
                SocietySearchHistory(state, actions)
            }
            SocietySearchRecommend(
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .weight(1f), state, actions
            )
        }

    }
    // The system back button is routed through actions.onBack, so it follows the same two-step
    // rule as the on-screen back action.
    BackHandler {
        actions.onBack()
    }
}
