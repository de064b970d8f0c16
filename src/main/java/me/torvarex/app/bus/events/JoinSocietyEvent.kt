package me.torvarex.app.bus.events

/**
 * Asks the shown territory page to join the territory.
 */
class JoinSocietyEvent
