/*
 * Groups a titled, icon-marked list of preset questions for one chat operation.
 */
package me.torvarex.app.ui.chat.components

import me.torvarex.app.ui.chat.PresetQuestion

data class ChatOperationBean(
    val title: String,
    val icon: Int,
    val operationList: List<PresetQuestion>,
)
