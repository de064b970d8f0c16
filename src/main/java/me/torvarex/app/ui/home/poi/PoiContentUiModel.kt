/*
 * A closed set of payload-free POI content kinds; PoiDetailUiState.Success carries one next to the
 * raw detail data.
 */
package me.torvarex.app.ui.home.poi

/**
 * UI model for the POI content type
 */
sealed interface PoiContentUiModel {
  /**
   * Every case is a singleton, so a `when` over this sealed interface can be exhaustive with no
   * else branch.
   */
  data object General : PoiContentUiModel
  data object Shop : PoiContentUiModel
  data object Activity : PoiContentUiModel
  data object SingleCommodity : PoiContentUiModel
  data object MultiCommodity : PoiContentUiModel
  data object Nft : PoiContentUiModel
  data object Server : PoiContentUiModel
  data object Unknown : PoiContentUiModel
}
