/*
 * Supplies the host, the scheme and the proxy that Navigators reads through its internal
 * accessors.
 */
package me.torvarex.app.navigation

import me.torvarex.app.navigation.proxy.BaseNavProxy

interface INavigatorProvider {

    fun host(): String

    fun scheme(): String

    fun navProxy(): BaseNavProxy
}
