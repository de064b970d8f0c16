/*
 * One option label and its selected flag, changed only by copying.
 */
package me.torvarex.app.ui.dialog

data class AiGenerateTypeBean(
    val name: String,
    val isSelect: Boolean
)
