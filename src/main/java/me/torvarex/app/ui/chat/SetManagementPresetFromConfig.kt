/*
 * Replaces the view model's management preset questions with those parsed from the config's
 * sysContent.
 */
package me.torvarex.app.ui.chat

import me.torvarex.app.network.entity.ConfigBean

internal fun AiChatViewModel.setManagementPresetFromConfig(bean: ConfigBean) {
    managementPresetQuestion = PresetQuestion.parseManagement(bean.sysContent)
}
