/*
 * Builds a URL from a base, an optional path and query parameters, set through chained calls and
 * joined in build().
 */
package me.torvarex.app.utils

import java.net.URLEncoder
import java.nio.charset.StandardCharsets

class UrlBuilder(private val baseUrl: String) {
    private var path = ""
    private val queryParams = mutableMapOf<String, String>()

    fun path(path: String) = apply { this.path = path }

    fun addParam(key: String, value: String) = apply {
        // A repeated key replaces its earlier value.
        queryParams[key] = value
    }

    fun addParams(params: Map<String, Any?>) = apply {
        params.forEach { (key, value) ->
            queryParams[key] = value.toString()
        }
    }


    fun build(): String {
        val fullPath = buildString {
            append(baseUrl.removeSuffix("/"))
            if (path.isNotEmpty()) {
                append("/")
                append(path.removePrefix("/"))
            }
        }

        if (queryParams.isEmpty()) return fullPath

        // Keys and values are form-encoded as UTF-8, so a space becomes "+".
        val query = queryParams.map { (key, value) ->
            "${URLEncoder.encode(key, StandardCharsets.UTF_8.name())}=" +
                    URLEncoder.encode(value, StandardCharsets.UTF_8.name())
        }.joinToString("&")

        return "$fullPath?$query"
    }

    companion object {
        fun from(baseUrl: String) = UrlBuilder(baseUrl)
        fun dynamic() = UrlBuilder(Env.getWebBaseUrl())
    }
}
