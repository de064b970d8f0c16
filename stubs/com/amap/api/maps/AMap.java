// Stand-in for the AMap 3D map SDK (a map renderer, not rebuilt): the map model behind MapView and
// TextureMapView. It keeps the camera, the markers, the UI settings, the my-location state and the
// listeners. Camera updates move the model, at once or animated, and fire the camera-change
// listeners; the owning view forwards its touches here (a drag pans the camera, a tap hits the top
// marker) and has the markers drawn here. Written in Java so the listener interfaces take
// platform types, as callers override them with and without nullable parameters.
package com.amap.api.maps;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AMap {
    public interface OnMarkerClickListener {
        /** Returns true when the click is handled; otherwise the map centres on the marker. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        /** Called for every step while the camera moves. */
        void onCameraChange(CameraPosition position);

        /** Called once the camera has stopped. */
        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);

        /** status is 1 when the whole map was rendered into the bitmap, 0 when there was none. */
        void onMapScreenShot(Bitmap bitmap, int status);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private static final long DEFAULT_ANIMATION_MS = 250L;
    private static final String STATE_LATITUDE = "amap_camera_latitude";
    private static final String STATE_LONGITUDE = "amap_camera_longitude";
    private static final String STATE_ZOOM = "amap_camera_zoom";
    private static final String STATE_TILT = "amap_camera_tilt";
    private static final String STATE_BEARING = "amap_camera_bearing";

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<OnCameraChangeListener> cameraChangeListeners = new ArrayList<>();
    private final List<OnMapLoadedListener> mapLoadedListeners = new ArrayList<>();
    private final Paint locationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // The camera starts over the centre of Beijing at zoom 10 until the app moves it.
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(39.90923, 116.397428), 10f, 0f, 0f);
    private float minZoomLevel = 3f;
    private float maxZoomLevel = 20f;

    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMyLocationChangeListener myLocationChangeListener;
    private OnMapTouchListener mapTouchListener;

    private ValueAnimator cameraAnimator;
    private CancelableCallback cameraCallback;

    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private boolean myLocationEnabled;
    private AMapLocationClient locationClient;
    private Location myLocation;

    private CustomMapStyleOptions customMapStyleOptions;
    private boolean loaded;

    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public AMap(View view) {
        this.view = view;
    }

    // ---- camera ----

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public Projection getProjection() {
        return new Projection(cameraPosition, view.getWidth(), view.getHeight());
    }

    public float getMinZoomLevel() {
        return minZoomLevel;
    }

    public void setMinZoomLevel(float zoom) {
        minZoomLevel = zoom;
        if (cameraPosition.zoom < zoom) moveCamera(CameraUpdateFactory.zoomTo(zoom));
    }

    public float getMaxZoomLevel() {
        return maxZoomLevel;
    }

    public void setMaxZoomLevel(float zoom) {
        maxZoomLevel = zoom;
        if (cameraPosition.zoom > zoom) moveCamera(CameraUpdateFactory.zoomTo(zoom));
    }

    /** Jumps the camera at once; the change and finish listeners both fire. */
    public void moveCamera(CameraUpdate update) {
        stopCameraAnimation();
        setCamera(clamp(update.resolve(cameraPosition, getProjection())));
        notifyCameraFinished();
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, DEFAULT_ANIMATION_MS, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        animateCamera(update, DEFAULT_ANIMATION_MS, callback);
    }

    /**
     * Moves the camera to the update's position over durationMs, firing the change listeners on
     * each step and the finish listeners and callback.onFinish at the end. A newer camera move or
     * a touch on the map stops it, and then callback.onCancel is called.
     */
    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        stopCameraAnimation();
        final CameraPosition start = cameraPosition;
        final CameraPosition end = clamp(update.resolve(cameraPosition, getProjection()));
        if (durationMs <= 0L) {
            setCamera(end);
            notifyCameraFinished();
            if (callback != null) callback.onFinish();
            return;
        }
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMs);
        animator.addUpdateListener(animation -> setCamera(interpolate(start, end, animation.getAnimatedFraction())));
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) return;
                if (cameraAnimator == animator) {
                    cameraAnimator = null;
                    cameraCallback = null;
                }
                setCamera(end);
                notifyCameraFinished();
                if (callback != null) callback.onFinish();
            }
        });
        cameraAnimator = animator;
        cameraCallback = callback;
        animator.start();
    }

    /** Stops a running camera animation where it is and tells its callback it was cancelled. */
    public void stopAnimation() {
        stopCameraAnimation();
    }

    private void stopCameraAnimation() {
        ValueAnimator animator = cameraAnimator;
        CancelableCallback callback = cameraCallback;
        if (animator == null) return;
        cameraAnimator = null;
        cameraCallback = null;
        animator.cancel();
        notifyCameraFinished();
        if (callback != null) callback.onCancel();
    }

    private CameraPosition clamp(CameraPosition position) {
        float zoom = Math.max(minZoomLevel, Math.min(maxZoomLevel, position.zoom));
        return new CameraPosition(position.target, zoom, position.tilt, position.bearing);
    }

    private static CameraPosition interpolate(CameraPosition from, CameraPosition to, float fraction) {
        double lat = from.target.latitude + (to.target.latitude - from.target.latitude) * fraction;
        double lng = from.target.longitude + (to.target.longitude - from.target.longitude) * fraction;
        return new CameraPosition(
                new LatLng(lat, lng),
                from.zoom + (to.zoom - from.zoom) * fraction,
                from.tilt + (to.tilt - from.tilt) * fraction,
                from.bearing + (to.bearing - from.bearing) * fraction);
    }

    private void setCamera(CameraPosition position) {
        cameraPosition = position;
        view.invalidate();
        for (OnCameraChangeListener listener : currentCameraListeners()) {
            listener.onCameraChange(position);
        }
    }

    private void notifyCameraFinished() {
        CameraPosition position = cameraPosition;
        for (OnCameraChangeListener listener : currentCameraListeners()) {
            listener.onCameraChangeFinish(position);
        }
    }

    private List<OnCameraChangeListener> currentCameraListeners() {
        List<OnCameraChangeListener> listeners = new ArrayList<>();
        if (cameraChangeListener != null) listeners.add(cameraChangeListener);
        listeners.addAll(cameraChangeListeners);
        return listeners;
    }

    // ---- markers ----

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    /**
     * Adds a marker for each options, in order. With moveToCenter the camera then moves to show
     * them all.
     */
    public ArrayList<Marker> addMarkers(ArrayList<MarkerOptions> optionsList, boolean moveToCenter) {
        ArrayList<Marker> added = new ArrayList<>();
        for (MarkerOptions options : optionsList) {
            Marker marker = new Marker(this, options);
            markers.add(marker);
            added.add(marker);
        }
        view.invalidate();
        if (moveToCenter && !added.isEmpty()) {
            moveCamera(fitMarkers(added));
        }
        return added;
    }

    private CameraUpdate fitMarkers(List<Marker> toShow) {
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (Marker marker : toShow) {
            double x = Projection.Companion.mercatorX(marker.getPosition().longitude);
            double y = Projection.Companion.mercatorY(marker.getPosition().latitude);
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
            minY = Math.min(minY, y);
            maxY = Math.max(maxY, y);
        }
        LatLng centre = new LatLng(Projection.Companion.latitudeOf((minY + maxY) / 2), (minX + maxX) / 2 * 360.0 - 180.0);
        float zoom = maxZoomLevel;
        double spanX = maxX - minX;
        double spanY = maxY - minY;
        if (view.getWidth() > 0 && view.getHeight() > 0 && (spanX > 0 || spanY > 0)) {
            double zoomX = spanX > 0 ? log2(view.getWidth() / (256.0 * spanX)) : maxZoomLevel;
            double zoomY = spanY > 0 ? log2(view.getHeight() / (256.0 * spanY)) : maxZoomLevel;
            zoom = (float) Math.min(zoomX, zoomY);
        }
        return CameraUpdateFactory.newLatLngZoom(centre, zoom);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMapScreenMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** Takes the marker off this map; Marker.remove and Marker.destroy call it. */
    public void removeMarker(Marker marker) {
        if (markers.remove(marker)) view.invalidate();
    }

    /** Asks the view to draw the map again; markers call it when they change. */
    public void refresh() {
        view.invalidate();
    }

    public void clear() {
        for (Marker marker : new ArrayList<>(markers)) {
            marker.remove();
        }
    }

    // ---- settings and listeners ----

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setCustomMapStyle(CustomMapStyleOptions options) {
        customMapStyleOptions = options;
        view.invalidate();
    }

    public CustomMapStyleOptions getCustomMapStyle() {
        return customMapStyleOptions;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void addOnCameraChangeListener(OnCameraChangeListener listener) {
        if (listener != null) cameraChangeListeners.add(listener);
    }

    /** Removes the listener; a null listener removes every listener added with add. */
    public void removeOnCameraChangeListener(OnCameraChangeListener listener) {
        if (listener == null) cameraChangeListeners.clear();
        else cameraChangeListeners.remove(listener);
    }

    /** Called once the view is first laid out, or at once if that has already happened. */
    public void addOnMapLoadedListener(OnMapLoadedListener listener) {
        if (listener == null) return;
        if (loaded) listener.onMapLoaded();
        else mapLoadedListeners.add(listener);
    }

    /** Removes the listener; a null listener removes every one still waiting. */
    public void removeOnMapLoadedListener(OnMapLoadedListener listener) {
        if (listener == null) mapLoadedListeners.clear();
        else mapLoadedListeners.remove(listener);
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mapTouchListener = listener;
    }

    // ---- my location ----

    public MyLocationStyle getMyLocationStyle() {
        return myLocationStyle;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
        if (myLocationEnabled) {
            stopLocating();
            startLocating();
        }
        view.invalidate();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * Turns the user's location on or off. While on, fixes from the location client are shown
     * with the style's icon and handed to the my-location listener.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) {
            if (enabled && locationClient != null) locationClient.startLocation();
            return;
        }
        myLocationEnabled = enabled;
        if (enabled) startLocating();
        else stopLocating();
        view.invalidate();
    }

    /** The last location shown, or null before the first fix. */
    public Location getMyLocation() {
        return myLocation;
    }

    private void startLocating() {
        AMapLocationClient client = new AMapLocationClient(view.getContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setInterval(myLocationStyle.getInterval());
        client.setLocationOption(option);
        client.setLocationListener(this::onLocationFix);
        locationClient = client;
        client.startLocation();
    }

    private void stopLocating() {
        AMapLocationClient client = locationClient;
        locationClient = null;
        if (client != null) {
            client.stopLocation();
            client.onDestroy();
        }
    }

    private void onLocationFix(AMapLocation fix) {
        if (fix == null || !myLocationEnabled) return;
        Location location = asLocation(fix);
        if (fix.getErrorCode() == 0) {
            myLocation = location;
            view.invalidate();
        }
        if (myLocationChangeListener != null) myLocationChangeListener.onMyLocationChange(location);
    }

    private static Location asLocation(AMapLocation fix) {
        Object value = fix;
        if (value instanceof Location) return (Location) value;
        Location location = new Location("amap");
        location.setLatitude(fix.getLatitude());
        location.setLongitude(fix.getLongitude());
        Bundle extras = new Bundle();
        extras.putInt("errorCode", fix.getErrorCode());
        location.setExtras(extras);
        return location;
    }

    // ---- screenshot ----

    /** Renders the map as it is now into a bitmap; the bitmap is null while the view has no size. */
    public void getMapScreenShot(OnMapScreenShotListener listener) {
        Bitmap shot = null;
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            render(new Canvas(shot));
        }
        listener.onMapScreenShot(shot);
        listener.onMapScreenShot(shot, shot != null ? 1 : 0);
    }

    // ---- view plumbing: called by MapView / TextureMapView ----

    /** Draws the map: a plain ground, the markers by zIndex, and the user's location. */
    public void render(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));
        Projection projection = getProjection();
        List<Marker> ordered = new ArrayList<>(markers);
        ordered.sort((a, b) -> Float.compare(a.getZIndex(), b.getZIndex()));
        for (Marker marker : ordered) {
            marker.draw(canvas, projection);
        }
        Location location = myLocation;
        if (myLocationEnabled && location != null) {
            Point point = projection.toScreenLocation(new LatLng(location.getLatitude(), location.getLongitude()));
            BitmapDescriptor icon = myLocationStyle.getMyLocationIcon();
            if (icon != null) {
                canvas.drawBitmap(icon.getBitmap(),
                        point.x - icon.getWidth() * myLocationStyle.getAnchorU(),
                        point.y - icon.getHeight() * myLocationStyle.getAnchorV(), locationPaint);
            } else {
                locationPaint.setColor(Color.BLUE);
                canvas.drawCircle(point.x, point.y, 12f, locationPaint);
            }
        }
    }

    /** The view got its size: the first time, the map counts as loaded and reports its camera. */
    public void onViewSized(int width, int height) {
        if (loaded || width <= 0 || height <= 0) return;
        loaded = true;
        List<OnMapLoadedListener> listeners = new ArrayList<>(mapLoadedListeners);
        mapLoadedListeners.clear();
        for (OnMapLoadedListener listener : listeners) {
            listener.onMapLoaded();
        }
        // As the real map does once laid out, the first camera position is reported.
        notifyCameraFinished();
    }

    /**
     * Handles a touch on the map view: the touch listener sees every event, a drag pans the
     * camera while scroll gestures are enabled, and a tap goes to the top marker under it.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (mapTouchListener != null) mapTouchListener.onTouch(event);
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopCameraAnimation();
                downX = x;
                downY = y;
                lastX = x;
                lastY = y;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(x - downX, y - downY) > ViewConfiguration.get(view.getContext()).getScaledTouchSlop()) {
                    dragging = true;
                }
                if (dragging && uiSettings.isScrollGesturesEnabled()) {
                    setCamera(clamp(CameraUpdateFactory.scrollBy(lastX - x, lastY - y).resolve(cameraPosition, getProjection())));
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    if (uiSettings.isScrollGesturesEnabled()) notifyCameraFinished();
                } else {
                    tapAt(x, y);
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging && uiSettings.isScrollGesturesEnabled()) notifyCameraFinished();
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    private void tapAt(float x, float y) {
        Projection projection = getProjection();
        List<Marker> ordered = new ArrayList<>(markers);
        ordered.sort((a, b) -> Float.compare(b.getZIndex(), a.getZIndex()));
        for (Marker marker : ordered) {
            if (marker.hitTest(projection, x, y)) {
                boolean handled = markerClickListener != null && markerClickListener.onMarkerClick(marker);
                if (!handled) {
                    animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), cameraPosition.zoom));
                }
                return;
            }
        }
    }

    /** Stores the camera so a recreated view can come back to it. */
    public void saveState(Bundle outState) {
        outState.putDouble(STATE_LATITUDE, cameraPosition.target.latitude);
        outState.putDouble(STATE_LONGITUDE, cameraPosition.target.longitude);
        outState.putFloat(STATE_ZOOM, cameraPosition.zoom);
        outState.putFloat(STATE_TILT, cameraPosition.tilt);
        outState.putFloat(STATE_BEARING, cameraPosition.bearing);
    }

    /** Restores a camera stored by saveState; a bundle without one changes nothing. */
    public void restoreState(Bundle savedState) {
        if (savedState == null || !savedState.containsKey(STATE_ZOOM)) return;
        cameraPosition = clamp(new CameraPosition(
                new LatLng(savedState.getDouble(STATE_LATITUDE), savedState.getDouble(STATE_LONGITUDE)),
                savedState.getFloat(STATE_ZOOM),
                savedState.getFloat(STATE_TILT),
                savedState.getFloat(STATE_BEARING)));
        view.invalidate();
    }

    /** Stops animations and location and drops the markers; the view is going away. */
    public void destroy() {
        stopCameraAnimation();
        stopLocating();
        myLocationEnabled = false;
        clear();
    }
}
