/*
 * Flips the like flag on a loaded POI detail and sends the updated copy to the view model keyed by
 * bizId.
 */
package me.torvarex.app.ui.home

import me.torvarex.app.network.entity.PoiBottomSheetDetailBean
import me.torvarex.app.ui.home.poi.PoiDetailUiState

class LikeOrCancelUpdater(
    private val contentInfo: PoiDetailUiState.Success?,
    private val isLike: Boolean,
    private val likeCount: Int,
    private val viewModel: HomeViewModel,
    private val bizId: String
) {
    suspend operator fun invoke(ignored: Any?) {
        // A null success state leaves everything unchanged.
        contentInfo?.let {
            // Toggle the like state and adjust the count accordingly
            val newLikeCount = if (isLike) likeCount - 1 else likeCount + 1
            // Example: isLike true with likeCount 5 stores isLike false and count 4; a null
            // contentInfo stays null.
            viewModel.updatePoiDetailsState(bizId, it.copy(
                data = it.data.copy(
                    contentInfo = it.data.contentInfo?.copy(
                        isLike = !isLike,
                        likeCount = newLikeCount
                    )
                )
            ))
        }
    }
}
