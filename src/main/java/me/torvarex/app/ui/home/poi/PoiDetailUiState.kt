package me.torvarex.app.ui.home.poi

import me.torvarex.app.network.entity.PoiBottomSheetDetailBean

/**
 * UI State for POI Details
 */
sealed interface PoiDetailUiState {
  /**
   * Loading state - 加载中
   */
  data object Loading : PoiDetailUiState
  
  /**
   * Success state - 加载成功
   * 
   * @param data Original API response data
   * @param contentUiModel UI 层内容模型
   */
  data class Success(
    val data: PoiBottomSheetDetailBean,
    val contentUiModel: PoiContentUiModel
  ) : PoiDetailUiState {
    /**
     * This state with the content's like flag and like count replaced; a null contentInfo stays
     * null.
     */
    fun copyLikeStatus(isLike: Boolean, likeCount: Int): Success = copy(
      data = data.copy(contentInfo = data.contentInfo?.copy(isLike = isLike, likeCount = likeCount))
    )
  }
  
  /**
   * Error state - 错误状态
   */
  data class Error(val message: String) : PoiDetailUiState
}
