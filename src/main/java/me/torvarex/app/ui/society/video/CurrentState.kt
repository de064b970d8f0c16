/*
 * Enumerates player lifecycle states, from IDLE through playback to COMPLETION and ERROR.
 */
package me.torvarex.app.ui.society.video

enum class CurrentState {
    IDLE, INITALIZED, PREPARED, STARTED, PAUSED, STOPPED, COMPLETION, ERROR
}
