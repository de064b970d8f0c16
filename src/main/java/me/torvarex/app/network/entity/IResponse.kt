/*
 * Abstracts a response whose status checks and payload of type T are read through methods.
 */
package me.torvarex.app.network.entity

interface IResponse<T> {
    fun code(): Int
    fun msg(): String
    fun data(): T
    fun isSuccess(): Boolean

    fun isTokenExpired(): Boolean
}
