// Stand-in for the Google Maps SDK's GoogleMap (com.google.android.gms.maps). Nothing is rendered here, so the
// map keeps what is drawn on it (markers, circles, polylines, tile overlays) and its camera in memory; read
// accessors let a test see them. Like the real map it reports camera idle and map loaded on the main looper and
// asks each visible tile overlay's provider for the tile under the camera on a worker thread.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_TERRAIN = 3;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private static final ExecutorService tileThreads = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "map-tiles");
        thread.setDaemon(true);
        return thread;
    });

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<TileOverlay> tileOverlays = new ArrayList<>();
    private int mapType = MAP_TYPE_NORMAL;
    private float maxZoomPreference = MAX_ZOOM;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private OnCameraIdleListener cameraIdleListener;
    private OnMarkerClickListener markerClickListener;
    private boolean renderPosted;
    private boolean released;

    GoogleMap(Context context) {
        this.context = context;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setMaxZoomPreference(float maxZoomPreference) {
        this.maxZoomPreference = maxZoomPreference;
        moveCamera(new CameraUpdate(current -> current));
    }

    public float getMaxZoomLevel() {
        return Math.min(MAX_ZOOM, maxZoomPreference);
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        if (callback != null) mainHandler.post(() -> {
            if (!released) callback.onMapLoaded();
        });
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.change.apply(cameraPosition);
        float zoom = Math.max(getMinZoomLevel(), Math.min(getMaxZoomLevel(), next.zoom));
        cameraPosition = new CameraPosition(next.target, zoom, next.tilt, next.bearing);
        postRender();
    }

    /** There are no frames to show, so the camera reaches its end at once; the callback hears it on the main looper. */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) mainHandler.post(callback::onFinish);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    /** Icons are decoded when the marker is added; an image that is not a bitmap fails here as on a device. */
    public Marker addMarker(MarkerOptions options) {
        if (options.getIcon() != null) options.getIcon().load(context);
        Marker marker = new Marker(options.getPosition(), markers);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, circles);
        circles.add(circle);
        return circle;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(options, tileOverlays, this::postRender);
        tileOverlays.add(overlay);
        postRender();
        return overlay;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public List<Circle> getCircles() {
        return circles;
    }

    public List<Polyline> getPolylines() {
        return polylines;
    }

    public List<TileOverlay> getTileOverlays() {
        return tileOverlays;
    }

    void release() {
        released = true;
    }

    /** One frame per main-looper turn: the camera has stopped, so idle is reported and missing tiles are asked for. */
    private void postRender() {
        if (renderPosted || released) return;
        renderPosted = true;
        mainHandler.post(() -> {
            renderPosted = false;
            if (released) return;
            if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
            loadTiles();
        });
    }

    private void loadTiles() {
        int zoom = (int) Math.floor(cameraPosition.zoom);
        int count = 1 << zoom;
        double x = (cameraPosition.target.longitude + 180) / 360 * count;
        double sin = Math.sin(Math.toRadians(cameraPosition.target.latitude));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * count;
        int tileX = Math.min(count - 1, Math.max(0, (int) x));
        int tileY = Math.min(count - 1, Math.max(0, (int) y));
        String key = zoom + "/" + tileX + "/" + tileY;
        for (TileOverlay overlay : new ArrayList<>(tileOverlays)) {
            if (!overlay.isVisible() || overlay.getTiles().containsKey(key)) continue;
            overlay.getTiles().put(key, null);
            TileProvider provider = overlay.getTileProvider();
            tileThreads.execute(() -> {
                Tile tile = provider.getTile(tileX, tileY, zoom);
                mainHandler.post(() -> {
                    // A null tile means "not now": it is asked for again on the next frame.
                    if (tile == null) overlay.getTiles().remove(key);
                    else overlay.getTiles().put(key, tile);
                });
            });
        }
    }
}
