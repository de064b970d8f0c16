/*
 * Wraps a server reply's code, message and payload, treating code 0 as success.
 */
package me.torvarex.app.network.entity

data class ApiResponse<T>(
    val code: Int,
    val msg: String?,
    val data: T?
) : IResponse<T> {
    override fun code(): Int = code
    
    /**
     * A null msg falls back to a fixed network-error retry text.
     */
    override fun msg(): String = msg ?: "网络错误，请重试"
    
    @Suppress("UNCHECKED_CAST")
    override fun data(): T = data as T
    
    override fun isSuccess(): Boolean = code == 0
    
    /**
     * Either of these two codes marks the token as expired.
     */
    override fun isTokenExpired(): Boolean = code == 11011 || code == 11012
}
