/*
 * Builds a NavTask for a route interface, bound to either a Context or a Fragment. The reified
 * overloads take the route type from the call site, and the @JvmStatic overloads take an explicit
 * Class so Java callers can use them. The object also holds the INavigatorProvider and passes on
 * its scheme, host and proxy. setProvider must run before any of those accessors, because each one
 * unwraps the provider with !! and throws NullPointerException while it is null.
 */
package me.torvarex.app.navigation

import android.content.Context

import androidx.fragment.app.Fragment

import kotlin.jvm.JvmStatic

import me.torvarex.app.navigation.proxy.BaseNav
import me.torvarex.app.navigation.proxy.BaseNavProxy
import me.torvarex.app.navigation.proxy.NavTask

object Navigators {

    inline fun <reified T : BaseNav> with(context: Context): NavTask<T> {

        return NavTask(T::class.java).context(context)
    }

    inline fun <reified T : BaseNav> with(fragment: Fragment): NavTask<T> {

        return NavTask(T::class.java).context(fragment)
    }

    @JvmStatic
    fun <T : BaseNav> with(context: Context, clazz: Class<T>): NavTask<T> {
        return NavTask(clazz).context(context)
    }

    @JvmStatic
    fun <T : BaseNav> with(fragment: Fragment, clazz: Class<T>): NavTask<T> {
        return NavTask(clazz).context(fragment)
    }

    /**
     * Stays null until setProvider is called, and each later call replaces the previous provider.
     */
    private var provider: INavigatorProvider? = null

    fun setProvider(provider: INavigatorProvider) {
        this@Navigators.provider = provider
    }

    internal fun navProxy(): BaseNavProxy = provider!!.navProxy()

    internal fun scheme(): String = provider!!.scheme()

    internal fun host(): String = provider!!.host()
}
