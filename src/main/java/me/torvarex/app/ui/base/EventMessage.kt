package me.torvarex.app.ui.base

/**
 * Event payload for msgEvent; every field has a default, so callers set only what they need.
 */
data class EventMessage(val code: Int = 0,
                        var msg: String = "",
                        var arg1: Int = 0,
                        var arg2: Int = 0,
                        var obj: Any? = null)
