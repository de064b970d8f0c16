package me.torvarex.app.ui.society.search

import androidx.activity.compose.setContent
import androidx.activity.viewModels
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.update
import me.torvarex.app.bus.AppBus
import me.torvarex.app.bus.events.RefreshSocietyListEvent
import me.torvarex.app.ui.dialog.CommonConfirmDialog

// 搜索圈子
@AndroidEntryPoint

class SocietySearchActivity : Hilt_SocietySearchActivity<SocietySearchViewModel>() {
    /**
     * viewModels() scopes the view model to this activity, so search text and results outlive
     * configuration changes.
     */
    override val mViewModel: SocietySearchViewModel by viewModels()

    override fun initContentView() {
        setContent {
            SocietySearchScreen(
                SocietySearchActions(
                    onBack = {
                        if (mViewModel.societySearchState.value.showSearchResult) {
                            // Back first leaves the result view and empties the query; only a back
                            // press with no results showing closes the activity.
                            mViewModel.societySearchState.update {
                                // update retries the copy if the state changes meanwhile, so a
                                // concurrent edit is not lost.
                                it.copy(
                                    searchText = "",
                                    showSearchResult = false
                                )
                            }
                        } else {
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
                            null,
                            null,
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
                            // Clearing the field also hides results, giving the same state as the
                            // first back press.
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
