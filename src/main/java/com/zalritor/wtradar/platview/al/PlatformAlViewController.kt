/*
 * Embeds a Google MapView as a Flutter platform view, passes host lifecycle events on to it, and
 * takes commands over the PlatformAlView method channel. Construction creates the MapView,
 * requests the map asynchronously, registers the channel handler and observes the lifecycle. Once
 * onMapReady stores the map, initMapIfReady adds a current-location marker and a target marker and
 * then jumps to the target. Each camera-idle event moves the target marker to the camera center
 * and sends its coordinates back as "move". A destroyed flag, set once in dispose, turns later
 * lifecycle callbacks and channel calls into no-ops.
 */
package com.zalritor.wtradar.platview.al

import android.content.Context
import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import lifecycle.LifecycleProvider
import com.daily.forecast.weather.radar.R
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class PlatformAlViewController(
    context: Context,
    messenger: BinaryMessenger,
    private val lifecycleProvider: LifecycleProvider,
    viewId: Int,
    creationParams: Any?
) : PlatformView, MethodChannel.MethodCallHandler, DefaultLifecycleObserver, OnMapReadyCallback {

    /**
     * The MapView is created in init, so it already exists when Flutter asks for it.
     */
    override fun getView(): android.view.View {
        return mapView
    }

    /**
     * Runs its body at most once. Setting destroyed here turns onMethodCall and the other overrides into
     * no-ops afterwards.
     */
    override fun dispose() {
        if (destroyed) {
            return
        }
        destroyed = true
        // Detaching the handler and removing the observer keep Flutter and the lifecycle from
        // calling into this controller after disposal.
        channel.setMethodCallHandler(null)
        mapView.onDestroy()
        lifecycleProvider.getLifecycle()?.removeObserver(this)
    }

    override fun onCreate(owner: LifecycleOwner) {
        if (destroyed) {
            return
        }
        // Null saved state means no earlier map state is restored.
        mapView.onCreate(null)
    }

    override fun onResume(owner: LifecycleOwner) {
        if (destroyed) {
            return
        }
        mapView.onResume()
    }

    fun addCurrentLocationMarker() {
        // Does nothing until onMapReady has set googleMap; the marker it adds is not kept in a
        // field.
        val map = googleMap ?: return
        map.addMarker(
            MarkerOptions()
                .position(currentLocation)
                .icon(
                    BitmapDescriptorFactory.fromResource(
                        R.drawable.ic_current_location
                    )
                )
        )?.apply {
            // Anchor 0.5,0.5 centers the icon on the position instead of the default
            // bottom-center.
            setAnchor(0.5f, 0.5f)
        }
    }

    fun addTargetMarker() {
        val map = googleMap ?: return
        // Stored so that setMarkerPosition and the camera-idle listener can move it; it stays null
        // if addMarker returns null.
        targetMarker = map.addMarker(
            MarkerOptions()
                .position(targetLocation)
                .icon(
                    BitmapDescriptorFactory.fromResource(
                        R.drawable.ic_position
                    )
                )
        )?.apply {
            setAnchor(0.5f, 0.5f)
        }
        // Keep the target marker at the camera center and report it to Flutter
        map.setOnCameraIdleListener {
            val target = map.cameraPosition.target
            targetMarker?.position = target

            // Sends, for example, {lat: 48.85, lon: 2.35} to Flutter each time the camera stops
            // moving.
            channel.invokeMethod(
                "move",
                HashMap<String, Double>(2).apply {
                    put("lat", target.latitude)
                    put("lon", target.longitude)
                })
        }
    }

    /**
     * Every handled method replies success(null) after dispatch, while unknown methods and any
     * call after dispose get notImplemented.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (destroyed) {
            result.notImplemented()
            return
        }
        when (call.method) {
            "zoomIn" -> {
                zoomInMap()
            }
            "zoomOut" -> {
                zoomOutMap()
            }
            "select" -> {
                // Expects Double values under lat and lon; only the marker moves, and the camera
                // stays where it is.
                val pos = call.arguments as Map<*, *>
                setMarkerPosition(pos["lat"] as Double, pos["lon"] as Double)
            }
            "locate" -> {
                // Animates back to the target from the creation params, not to where select last
                // put the marker.
                moveToTarget(isAnim = true)
            }
            else -> return result.notImplemented()
        }
        result.success(null)
    }

    /**
     * Needs the map and then runs only once, so a repeated onMapReady can't add duplicate markers
     * or listeners.
     */
    fun initMapIfReady() {
        if (googleMap == null) return
        if (initialized) return
        initialized = true

        addCurrentLocationMarker()
        addTargetMarker()
        // The first view jumps to the target without animation.
        moveToTarget(isAnim = false)
    }

    override fun onPause(owner: LifecycleOwner) {
        if (destroyed) {
            return
        }
        mapView.onPause()
    }

    override fun onStop(owner: LifecycleOwner) {
        if (destroyed) {
            return
        }
        mapView.onStop()
    }

    /**
     * Always centers on targetLocation at zoom 13, whatever the current zoom is.
     */
    fun moveToTarget(isAnim: Boolean) {
        val map = googleMap ?: return
        val cameraPosition = CameraPosition.Builder()
            .target(targetLocation)
            .zoom(13f)
            .build()

        if (isAnim) {
            map.animateCamera(
                CameraUpdateFactory.newCameraPosition(cameraPosition),
                null
            )
        } else {
            map.moveCamera(
                CameraUpdateFactory.newCameraPosition(cameraPosition)
            )
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // After dispose the MapView was already destroyed there, so this check prevents a second
        // onDestroy.
        super.onDestroy(owner)
        if (destroyed) {
            return
        }
        mapView.onDestroy()
    }

    override fun onMapReady(map: GoogleMap) {
        // Must be set before initMapIfReady, which returns early while googleMap is null.
        googleMap = map

        map.mapType = GoogleMap.MAP_TYPE_NORMAL
        map.uiSettings.isMapToolbarEnabled = false

        map.setOnMapLoadedCallback { mapLoaded = true }

        initMapIfReady()
    }

    override fun onStart(owner: LifecycleOwner) {
        if (destroyed) {
            return
        }
        mapView.onStart()
    }

    fun setMarkerPosition(lat: Double, lon: Double) {
        // No-op before addTargetMarker; the next camera-idle event moves the marker back to the
        // camera center.
        targetMarker?.position = LatLng(lat, lon)
    }

    fun zoomInMap() {
        val map = googleMap ?: return
        val maxZoomLevel = map.maxZoomLevel
        // Stops at the limit; for example, at zoom 21 with a max of 21 the call returns without
        // animating.
        if (map.cameraPosition.zoom >= maxZoomLevel) return
        map.animateCamera(CameraUpdateFactory.zoomIn())
    }

    fun zoomOutMap() {
        val map = googleMap ?: return
        val minZoomLevel = map.minZoomLevel
        if (map.cameraPosition.zoom <= minZoomLevel) return
        map.animateCamera(CameraUpdateFactory.zoomOut())
    }

    private val channel: MethodChannel
    private val mapView: MapView

    // Creation params carry the current location (lat/lon) and the target location (alat/alon)
    private val currentLocation = run {
        // A null map or missing key gives 0.0; values pass through toString, so numbers and
        // numeric strings both parse, for example "48.8" gives 48.8.
        val latLonMap = creationParams as Map<*, *>?
        val lat = latLonMap?.get("lat")?.toString()?.toDouble() ?: 0.0
        val lon = latLonMap?.get("lon")?.toString()?.toDouble() ?: 0.0
        LatLng(lat, lon)
    }
    private var targetMarker: Marker? = null

    /**
     * Parsed the same way from alat/alon; moveToTarget centers the camera here.
     */
    private val targetLocation = run {
        val latLonMap = creationParams as Map<*, *>?
        val lat = latLonMap?.get("alat")?.toString()?.toDouble() ?: 0.0
        val lon = latLonMap?.get("alon")?.toString()?.toDouble() ?: 0.0
        LatLng(lat, lon)
    }

    private var googleMap: GoogleMap? = null
    private var mapLoaded = false
    private var initialized = false
    private var destroyed = false

    /**
     * Runs after the property initializers above, so both locations are parsed by now; getMapAsync
     * calls onMapReady later.
     */
    init {
        mapView = MapView(context, null as? GoogleMapOptions)
        mapView.getMapAsync(this)

        channel = MethodChannel(messenger, "PlatformAlView")
        channel.setMethodCallHandler(this)
        // On registration, the lifecycle may replay events up to its current state, which can call
        // onCreate, onStart and onResume right away.
        lifecycleProvider.getLifecycle()?.addObserver(this)
    }

    /**
     * This and the following hooks only delegate to the default PlatformView implementations.
     */
    override fun onFlutterViewDetached() {
        super.onFlutterViewDetached()
    }

    override fun onFlutterViewAttached(view: android.view.View) {
        super.onFlutterViewAttached(view)
    }

    override fun onInputConnectionLocked() {
        super.onInputConnectionLocked()
    }

    override fun onInputConnectionUnlocked() {
        super.onInputConnectionUnlocked()
    }
}
