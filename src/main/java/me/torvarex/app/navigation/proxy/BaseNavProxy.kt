/*
 * Turns each call on a navigation interface proxy into a route launch. invoke reads the method's
 * NavPath, completes a relative path with the scheme resolved once by checkInitBase, merges query
 * values with NavParam arguments, and hands the query-free URL to the abstract startNav overload
 * chosen by the stored context's type. The setters must run before the first call, because invoke
 * reads these shared fields on every call.
 */
package me.torvarex.app.navigation.proxy

import android.app.Activity
import android.content.Context
import android.net.Uri
import androidx.fragment.app.Fragment
import java.lang.ref.WeakReference
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import me.torvarex.app.navigation.Navigators

abstract class BaseNavProxy : InvocationHandler {
    /**
     * Held weakly so the handler does not keep the callback alive; once it is collected, startNav
     * receives null.
     */
    protected var callbackRef: WeakReference<NavCallback>? = null
    /**
     * Typed Any because it holds either a Context or an androidx Fragment, and invoke branches on
     * which one it is.
     */
    protected var contextRef: WeakReference<Any>? = null
    protected var initBase = false
    protected var scheme: String? = null
    protected var host: String? = null
    protected var navRequestCode = -1
    protected var navFlags = 0
    protected var needPending = false

    override fun invoke(proxy: Any?, method: Method?, args: Array<out Any>?): Any? {
        var path = method?.getAnnotation(NavPath::class.java)?.path
        checkInitBase(proxy!!)
        if (path.isNullOrEmpty()) {
            throw IllegalArgumentException("Require 'NavPath' Annotation with path!!")
        }
        val uri = if (path.contains("://")) {
            Uri.parse(path)
        } else {
            if (path.startsWith("/")) {
                path = path.substring(1, path.length)
            }
            Uri.parse("${scheme}://$path")
        }
        // Insertion-ordered; query values enter first as strings, so a NavParam argument with the
        // same name replaces them, e.g. id="5" becomes id=7.
        val params = LinkedHashMap<String, Any>()
        uri.queryParameterNames?.forEach {
            uri.getQueryParameter(it)?.let { value ->
                params[it] = value
            }
        }
        method!!.parameters.forEachIndexed { index, parameter ->
            val navParam = parameter.getAnnotation(NavParam::class.java)
            if (navParam != null) {
                // A null argument or a missing index adds nothing, leaving any query value of that
                // name in place.
                args?.getOrNull(index)?.let { arg ->
                    params[navParam.name] = arg
                }
            }
        }
        val thisContext = contextRef?.get()
        // Activity is itself a Context, so this branch reaches the Context overload but keeps the
        // caller's request code.
        if (thisContext is Activity) {
            // The query is cleared from the URL because its values now travel in params.
            startNav(
                thisContext,
                uri.buildUpon().clearQuery().build().toString(),
                params,
                navRequestCode,
                navFlags,
                needPending,
                callbackRef?.get()
            )
        } else if (thisContext is Fragment) {
            startNav(
                thisContext,
                uri.buildUpon().clearQuery().build().toString(),
                params,
                navRequestCode,
                navFlags,
                needPending,
                callbackRef?.get()
            )
        } else {
            // Any other context, such as an application Context, gets the fixed request code below
            // instead of navRequestCode.
            startNav(
                thisContext as Context,  //Nav之前可以用 context或者是fragment，是否可以不用设置,自动去取哪个view的context, 即使不同的调用，也无所谓，都是跳转Activity
                uri.buildUpon().clearQuery().build().toString(),
                params,
                -1008600,
                navFlags,
                needPending,
                callbackRef?.get()
            )
        }
        return ""
    }

    /**
     * Reads NavBase from the proxy class or its interfaces only once. Missing or empty values fall
     * back to the Navigators defaults.
     */
    protected open fun checkInitBase(proxy: Any) {
        if (initBase) {
            return
        }
        // The class annotation is checked first, then the first directly implemented interface
        // that carries NavBase.
        val annotation = proxy.javaClass.getAnnotation(NavBase::class.java)
            ?: proxy.javaClass.interfaces.mapNotNull { it.getAnnotation(NavBase::class.java) }.firstOrNull()
        scheme = annotation?.schema
        host = annotation?.host
        if (scheme.isNullOrEmpty()) {
            scheme = Navigators.scheme()
        }
        if (host.isNullOrEmpty()) {
            host = Navigators.host()
        }
        // Set last so later invocations on this handler skip the reflective lookup and reuse the
        // resolved scheme and host.
        initBase = true
    }

    fun setContext(context: Context) {
        this.contextRef = WeakReference(context)
    }

    fun setContext(fragment: Fragment) {
        this.contextRef = WeakReference(fragment)
    }

    fun setCallback(callback: NavCallback) {
        this.callbackRef = WeakReference(callback)
    }

    fun setRequestCode(requestCode: Int) {
        this.navRequestCode = requestCode
    }

    fun setFlags(flags: Int) {
        this.navFlags = flags
    }

    fun setPending(pending: Boolean) {
        this.needPending = pending
    }


    /**
     * Overload used for Activity callers and for plain Context callers.
     */
    abstract fun startNav(
        context: Context,
        url: String,
        params: Map<String, Any>,
        requestCode: Int,
        flags: Int,
        needPending: Boolean,
        callback: NavCallback?
    )

    /**
     * Overload used when the stored context is an androidx Fragment.
     */
    abstract fun startNav(
        fragment: Fragment,
        url: String,
        params: Map<String, Any>,
        requestCode: Int,
        flags: Int,
        needPending: Boolean,
        callback: NavCallback?
    )
}
