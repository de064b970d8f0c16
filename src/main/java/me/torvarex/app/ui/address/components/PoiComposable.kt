/*
 * Shows a caller-supplied AMap MapView in Compose and reports a map coordinate each time a camera
 * move finishes. GaodeMapView embeds the view and builds the listeners, while MapViewWithLifecycle
 * forwards host lifecycle events and low-memory callbacks to the view. Listeners are attached in
 * the resume callback and detached in the destroy callback, so they are registered only after a
 * resume has occurred. The reported coordinate comes from projecting one fixed screen point
 * through the map's current projection.
 */
package me.torvarex.app.ui.address.components

import android.content.ComponentCallbacks
import android.content.res.Configuration
import android.graphics.Point
import android.os.Bundle
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.amap.api.maps.AMap
import com.amap.api.maps.MapView
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.blankj.utilcode.util.ScreenUtils

/**
 * The factory always returns the caller's MapView instance, so the view and its map state are
 * owned outside this composition.
 */
@Composable
fun GaodeMapView(mapView: MapView, onCameraChange: (LatLng) -> Unit) {
    AndroidView(
        factory = { mapView },
        modifier = Modifier.fillMaxSize(),
    ) { }

    val mapLoadedListener = AMap.OnMapLoadedListener { }
    val cameraChangeListener = object : AMap.OnCameraChangeListener {
            override fun onCameraChange(position: CameraPosition?) {

            }

            override fun onCameraChangeFinish(position: CameraPosition) {
                // Example: a screen height of 2000 and a map height of 1600 give a topOffset of
                // 200, so the projected point is (mapView.width / 2, 200).
                val createScreenHeight = ScreenUtils.getScreenHeight()
                val mapViewHeight = mapView.height
                // Vertical offset of the map view's centre relative to the screen
                val topOffset = (createScreenHeight - mapViewHeight) / 2
                val latLngPoint = mapView.map.projection.fromScreenLocation(
                    Point(
                        mapView.width / 2,
                        topOffset
                    )
                )
                onCameraChange(latLngPoint!!)
            }
        }

    // Removing each listener before adding it keeps it registered once, even when ON_RESUME fires
    // repeatedly.
    MapViewWithLifecycle(mapView, onResume = {
        mapView.map.removeOnMapLoadedListener(mapLoadedListener)
        mapView.map.addOnMapLoadedListener(mapLoadedListener)
        mapView.map.removeOnCameraChangeListener(cameraChangeListener)
        mapView.map.addOnCameraChangeListener(cameraChangeListener)
    }) {
        // This is passed as onPause, but lifecycleObserver runs it on ON_DESTROY, after
        // mapView.onDestroy().
        mapView.map.removeOnCameraChangeListener(cameraChangeListener)
        mapView.map.removeOnMapLoadedListener(mapLoadedListener)
    }
}

@Composable
fun MapViewWithLifecycle(mapView: MapView, onResume: () -> Unit, onPause: () -> Unit) {
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle

    // A change to any key disposes the old observer and callbacks and registers new ones. Adding
    // an observer to a lifecycle that has already started replays the missed events, so onCreate
    // and onResume still reach the map.
    DisposableEffect(context, lifecycle, mapView) {
        val observer = lifecycleObserver(mapView, onResume, onPause)
        val callbacks = componentCallbacks(mapView)
        lifecycle.addObserver(observer)
        context.registerComponentCallbacks(callbacks)

        onDispose {
            lifecycle.removeObserver(observer)
            context.unregisterComponentCallbacks(callbacks)
        }
    }
}

private fun lifecycleObserver(
    mapView: MapView,
    onResume: () -> Unit,
    onPause: () -> Unit
): LifecycleEventObserver {
    return LifecycleEventObserver { _, event ->
        when (event) {
            // A new empty Bundle is passed instead of any saved instance state.
            Lifecycle.Event.ON_CREATE -> mapView.onCreate(Bundle())
            Lifecycle.Event.ON_RESUME -> {
                mapView.onResume()
                onResume()
            }

            Lifecycle.Event.ON_PAUSE -> mapView.onPause()
            Lifecycle.Event.ON_DESTROY -> {
                mapView.onDestroy()
                onPause()
            }

            else -> {}
        }
    }
}

/**
 * Only low-memory events are forwarded to the map. Configuration changes are received but ignored.
 */
private fun componentCallbacks(mapView: MapView): ComponentCallbacks {
    return object : ComponentCallbacks {
        override fun onConfigurationChanged(newConfig: Configuration) {}
        override fun onLowMemory() {
            mapView.onLowMemory()
        }
    }
}
