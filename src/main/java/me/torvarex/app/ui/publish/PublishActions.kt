/*
 * Groups the event callbacks of one screen into a single immutable value, so a caller passes one
 * object instead of many lambdas; each callback defaults to an empty lambda, so only the handlers
 * that are needed must be supplied.
 */
package me.torvarex.app.ui.publish

import androidx.compose.ui.text.input.TextFieldValue
import me.torvarex.app.ui.dialog.AiTone

/**
 * Equality compares the lambdas by reference, so two instances built from fresh lambdas are never
 * equal.
 */
data class PublishActions(
    val choosePosition: () -> Unit = {},
    val onMediaPreview: (Int) -> Unit = {},
    val chooseMedia: () -> Unit = {},
    val delMedia: (String) -> Unit = {},
    val onTitleChanged: (String) -> Unit = {},
    val onContentChanged: (TextFieldValue) -> Unit = {},
    val onInsertAiContent: (String) -> Unit = {},
    val onAtUser: () -> Unit = {},
    val onAiCreate: () -> Unit = {},
    val clearPosition: () -> Unit = {},
    val chooseServer: () -> Unit = {},
    val inputServerPrice: () -> Unit = {},
    val onVisibleScopeChanged: () -> Unit = {},
    val chooseActivityTime: () -> Unit = {},
    val linkSociety: () -> Unit = {},
    val clearSociety: () -> Unit = {},
    val clearShop: () -> Unit = {},
    val onLinkShop: () -> Unit = {},
    val choosePeopleCount: () -> Unit = {},
    val onMotionClick: (String) -> Unit = {},
    val onToneClick: (AiTone) -> Unit = {},
    val onAiChargeClick: () -> Unit = {},
    val onAiCreateClose: () -> Unit = {},
    val onAiCreateAddContent: () -> Unit = {},
    val onPublishContent: () -> Unit = {},
    val onRatingChanged: (Int) -> Unit = {},
)
