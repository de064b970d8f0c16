// Stand-in for the AMap search SDK (the search service can't be had): a reverse-geocode request,
// a point and the radius in metres to look around it.
package com.amap.api.services.geocoder

import com.amap.api.services.core.LatLonPoint

class RegeocodeQuery(val point: LatLonPoint, val radius: Float, val latLonType: String)
