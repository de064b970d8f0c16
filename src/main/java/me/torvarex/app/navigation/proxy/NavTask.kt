/*
 * Fluent builder that collects the navigation context, request code, flags, pending flag and
 * callback, then in create() copies them into the handler from Navigators.navProxy() and wraps
 * that handler in a dynamic proxy implementing clazz. Values reach the handler only when create()
 * runs, so every builder call must come before it. Each call on the returned object goes through
 * the handler's invoke.
 */
package me.torvarex.app.navigation.proxy

import android.app.Fragment
import android.content.Context
import java.lang.reflect.Proxy
import me.torvarex.app.navigation.Navigators

class NavTask<T : BaseNav>(val clazz: Class<T>) {

    /**
     * Holds a Context, a platform Fragment or an androidx Fragment; the last context() call wins.
     */
    private var context: Any? = null
    /**
     * -1 is passed through unless forResult sets a code.
     */
    private var requestCode: Int = -1
    private var flags: Int = 0
    private var needPending: Boolean = false
    private var callback: NavCallback? = null

    fun context(context: Context): NavTask<T> {
        this.context = context
        return this
    }

    fun context(context: Fragment): NavTask<T> {
        this.context = context
        return this
    }

    fun context(context: androidx.fragment.app.Fragment): NavTask<T> {
        this.context = context
        return this
    }

    fun forResult(requestCode: Int): NavTask<T> {
        this.requestCode = requestCode
        return this
    }

    fun flags(flags: Int): NavTask<T> {
        this.flags = flags
        return this
    }

    fun pending(needPending: Boolean = true): NavTask<T> {
        this.needPending = needPending
        return this
    }

    fun callback(callback: NavCallback): NavTask<T> {
        this.callback = callback
        return this
    }

    fun create(): T {
        val proxy = Navigators.navProxy()
        callback?.let {
            proxy.setCallback(it)
        }
        proxy.setRequestCode(requestCode)
        proxy.setFlags(flags)
        proxy.setPending(needPending)
        // A Context or an androidx Fragment is handed to the handler; a platform Fragment hands over its activity.
        if (context is Context) {
            proxy.setContext(context as Context)
        } else if (context is androidx.fragment.app.Fragment) {
            proxy.setContext(context as androidx.fragment.app.Fragment)
        } else if (context is Fragment) {
            (context as Fragment).activity?.let {
                // Reached only when the platform fragment is attached; otherwise no context is
                // handed over.
                proxy.setContext(it)
            }
        }
        // The cast is unchecked because newProxyInstance returns Any, but the proxy implements
        // only clazz.
        @Suppress("UNCHECKED_CAST")
        return Proxy.newProxyInstance(
            javaClass.classLoader,
            arrayOf(clazz),
            proxy
        ) as T
    }

}
