package me.torvarex.app.navigation.proxy

import android.app.Activity

/**
 * All methods have empty defaults, so implementers override only the events they need.
 */
interface NavCallback {
    /**
     * 在查找到路由之后 执行导航之前回调，开发者可以做一些 "需要在导航之前执行，但是又没有办法通过 Interceptor 实现的工作"
     */
    fun onFound() {}

    /**
     * 在路由跳转目的地的 Activity 已经执行过 onCreate 回调后
     */
    fun onActivityCreated(activity: Activity) {}

    /**
     * 导航完成，到达目的地
     */
    fun onArrival() {}
}
