/*
 * Bundles optional click callbacks, one per editable profile field, each defaulting to null so
 * callers pass only those they handle.
 */
package me.torvarex.app.ui.profile

class ProfileEditActions(
    val userHeadClick: (() -> Unit)? = null,
    val nameClick: (() -> Unit)? = null,
    val birthdayClick: (() -> Unit)? = null,
    val signatureClick: (() -> Unit)? = null,
    val tagClick: (() -> Unit)? = null,
    val regionClick: (() -> Unit)? = null,
    val genderClick: (() -> Unit)? = null,
)
