/*
 * Saves a version-config response's show-config text to key-value storage; null text is skipped.
 */
package me.torvarex.app.ui.home

import me.torvarex.app.network.NormalResultHandler
import me.torvarex.app.network.entity.VersionConfigBean
import me.torvarex.app.utils.KVUtils

class FetchShowConfigCollector(
    private val handler: NormalResultHandler<VersionConfigBean>
) {
    suspend operator fun invoke(bean: VersionConfigBean) {
        // Exceptions from saving are caught and discarded.
        runCatching {
            bean.configContent?.let { KVUtils.saveShowConfig(it) }
        }
    }
}
