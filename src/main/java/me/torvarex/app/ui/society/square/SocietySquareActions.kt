/*
 * Groups every callback the society square screen can fire into one value. Nullable callbacks may
 * be absent and need a null check, while the non-null ones default to no-ops so callers can invoke
 * them directly.
 */
package me.torvarex.app.ui.society.square

import me.torvarex.app.ui.publish.PublishType

data class SocietySquareActions(
    val backClick: (() -> Unit)? = null,
    val entryClick: ((String, String) -> Unit)? = null,
    val addClick: (() -> Unit)? = null,
    val onRefresh: (() -> Unit)? = null,
    val onPageSelected: ((Int) -> Unit)? = null,
    val onLoadMore: (String) -> Unit = {},
    val addIconPosition: ((Float, Float) -> Unit)? = null,
    val onJoinToggle: () -> Unit = {},
    val onSearch: () -> Unit = {},
    val onOpenContentDetail: (nftId: String, type: PublishType, token: String) -> Unit = { _, _, _ -> },
    val onNftDetails:(showManualTransferBtn:String,nftUseStatus:Int,nftType:Int) -> Unit = { _, _, _ -> }
)
