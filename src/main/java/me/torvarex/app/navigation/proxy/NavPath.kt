/*
 * Marks a navigation interface method with the route path that invoke navigates to.
 */
package me.torvarex.app.navigation.proxy

@Target(AnnotationTarget.FUNCTION)
@kotlin.annotation.Retention(AnnotationRetention.RUNTIME)
annotation class NavPath(val path: String = "")
