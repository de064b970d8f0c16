// Stand-in for the AMap search SDK (the search service can't be had): a latitude/longitude pair
// as the search calls take and return it.
package com.amap.api.services.core

data class LatLonPoint(var latitude: Double, var longitude: Double)
