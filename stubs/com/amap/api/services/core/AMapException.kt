// Stand-in for the AMap search SDK (the search service can't be had): the result code the local
// place table reports.
package com.amap.api.services.core

class AMapException(message: String? = null) : Exception(message) {
    companion object {
        const val CODE_AMAP_SUCCESS = 1000
    }
}
