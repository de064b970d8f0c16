package me.torvarex.app.ui.publish.components

import me.torvarex.app.network.entity.SocietyDetailBean
import me.torvarex.app.ui.dialog.LinkSocietyStateHolder

private fun fetchSocietyGoodsIfEmpty(
    items: List<*>,
    stateHolder: LinkSocietyStateHolder,
    type: Int,
    selectedSociety: SocietyDetailBean,
) {
    // Fetches only when nothing is loaded, so goods already shown aren't requested again.
    if (items.isEmpty()) {
        // Null ids are sent as empty strings rather than skipping the request.
        stateHolder.fetchSocietyGoods(
            type = type,
            societyId = selectedSociety.societyId ?: "",
            managementEntityCode = selectedSociety.managementEntityCode ?: ""
        )
    }
}
