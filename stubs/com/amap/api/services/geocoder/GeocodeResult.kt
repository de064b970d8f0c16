// Stand-in for the AMap search SDK (the search service can't be had): the answer to a forward
// geocode request, the places whose name or address matched.
package com.amap.api.services.geocoder

import com.amap.api.services.core.PoiItemV2

class GeocodeResult(val geocodeAddressList: List<PoiItemV2>)
