/*
 * Names the extra under which invoke passes an annotated method argument.
 */
package me.torvarex.app.navigation.proxy

@Target(AnnotationTarget.VALUE_PARAMETER)
@kotlin.annotation.Retention(AnnotationRetention.RUNTIME)
annotation class NavParam(val name: String = "")
