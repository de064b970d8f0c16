/*
 * Caches non-null system content from a config response, then has the view model decode categories
 * from it.
 */
package me.torvarex.app.ui.home

import me.torvarex.app.network.entity.ConfigBean
import me.torvarex.app.utils.KVUtils

class HomeKindsCollector(private val viewModel: HomeViewModel) {
    suspend operator fun invoke(bean: ConfigBean) {
        bean.sysContent?.let { sysContent ->
            viewModel.run {
                // Written first, so the cached text is kept even if decoding fails.
                KVUtils.putString("MAP_INDEX_TOP_TAGS", sysContent)
                decodeCategory(sysContent)
            }
        }
    }
}
