package me.torvarex.app.ui.society.search.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import me.torvarex.app.R
import me.torvarex.app.ui.common.components.CommonLoadingContent

/**
 * Small spinning loading mark for a list footer, without a message. Nothing is drawn while loading
 * is false.
 */
class LtLoadingAnim(private val loading: Boolean) {
    @Composable
    fun InCompose() {
        if (loading) {
            CommonLoadingContent(message = "", size = 24.dp, resource = R.mipmap.ic_default_loading)
        }
    }
}
