package me.torvarex.app.bus.events

/**
 * Tells observers that the signed-in user's info changed; they re-read it from local storage.
 */
class UpdateUserInfoEvent
