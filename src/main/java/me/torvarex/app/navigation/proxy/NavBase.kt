/*
 * Gives a navigation interface its own host and scheme; empty values fall back to the Navigators
 * defaults.
 */
package me.torvarex.app.navigation.proxy

@Target(AnnotationTarget.CLASS)
@kotlin.annotation.Retention(AnnotationRetention.RUNTIME)
annotation class NavBase(val host: String = "", val schema: String = "")
