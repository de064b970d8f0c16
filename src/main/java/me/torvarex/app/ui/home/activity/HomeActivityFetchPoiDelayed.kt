/*
 * Waits 500 ms, then refetches POIs for the map's current camera target and zoom.
 */
package me.torvarex.app.ui.home.activity

import kotlinx.coroutines.delay

internal suspend fun HomeActivity.fetchPoiAfterDelay() {
    delay(500L)
    val job = mViewModel.poiRequestJob
    // With no prior job, or one still running, nothing is fetched.
    if (job != null && !job.isActive) {
        fetchPoiData(aMap.cameraPosition.target, aMap.cameraPosition.zoom)
    }
}
