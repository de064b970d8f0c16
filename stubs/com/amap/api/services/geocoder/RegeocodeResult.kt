// Stand-in for the AMap search SDK (the search service can't be had): the answer to a
// reverse-geocode request and the administrative address it found.
package com.amap.api.services.geocoder

class RegeocodeAddress(
    val province: String,
    val city: String,
    val district: String,
    val formatAddress: String
)

class RegeocodeResult(val regeocodeQuery: RegeocodeQuery, val regeocodeAddress: RegeocodeAddress?)
