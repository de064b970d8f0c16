/*
 * Replaces the view model's community preset questions with those parsed from the config's
 * sysContent.
 */
package me.torvarex.app.ui.chat

import me.torvarex.app.network.entity.ConfigBean

internal fun AiChatViewModel.setCommunityPresetFromConfig(bean: ConfigBean) {
    communityPresetQuestion = PresetQuestion.parseCommunity(bean.sysContent)
}
