/*
 * Bundles the screen's event callbacks into one value, each a no-op by default, so composables can
 * be built and previewed without wiring.
 */
package me.torvarex.app.ui.society.search

data class SocietySearchActions(
    val onBack: () -> Unit = {},
    val onSearchValueChanged: (String) -> Unit = {},
    val onSearch: (String) -> Unit = {},
    val onDeleteHistory: () -> Unit = {},
    val onHistoryClick: (String) -> Unit = {},
    val onClearContent: () -> Unit = {},
    val resultLoadMore: (String) -> Unit = {},
    val onOpenDetail: (String, String) -> Unit = { _, _ -> }
)
