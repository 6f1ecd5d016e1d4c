/*
 * Hosts a native MapView inside a Flutter screen and lays one time-stamped tile overlay per hourly
 * frame over it. Creation parameters fix the map center and how many frames lie before and after
 * the base frame. Once the map is ready, it adds the overlays, a marker and the starting camera.
 * Each tile URL is fetched back from the Dart side over the same method channel, while the tile
 * thread waits. Dart switches frames, recenters and zooms through that channel, and host lifecycle
 * events reach the MapView until dispose detaches everything.
 */
package com.zalritor.wtradar.platview.rd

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
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions
import com.google.android.gms.maps.model.UrlTileProvider

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

import java.net.MalformedURLException
import java.net.URL
import java.util.concurrent.CountDownLatch

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class PlatformRdViewController(
    context: Context,
    messenger: BinaryMessenger,
    private val lifecycleProvider: LifecycleProvider,
    viewId: Int,
    creationParams: Any?
) : PlatformView, MethodChannel.MethodCallHandler, OnMapReadyCallback, DefaultLifecycleObserver {

    /**
     * Set once by dispose; every channel call, lifecycle callback and tile request checks it so
     * nothing reaches a destroyed MapView.
     */
    private var disposed = false

    private var mapLoaded = false

    private val center: LatLng
    private val historyFrameCount: Int
    private val futureFrameCount: Int

    init {
        @Suppress("UNCHECKED_CAST")
        val params = creationParams as Map<String, Any?>?
        center = LatLng(
            params?.get("lat")?.toString()?.toDouble() ?: 0.0,
            params?.get("lon")?.toString()?.toDouble() ?: 0.0,
        )
        // A missing count means no frames on that side, so with both absent only the base frame's
        // overlay is created.
        historyFrameCount = params?.get("hiFCount")?.toString()?.toInt() ?: 0
        futureFrameCount = params?.get("fuFCount")?.toString()?.toInt() ?: 0
    }

    /**
     * Registers this as the ready callback, so onMapReady runs later and googleMap stays null
     * until then.
     */
    private val mapView = MapView(context, null as GoogleMapOptions?).also { it.getMapAsync(this) }

    private var overlaysAdded = false

    /**
     * Indexed by frame: index 0 is the oldest history frame, and the base frame sits at index
     * historyFrameCount.
     */
    private var tileOverlays: ArrayList<TileOverlay?>? = null

    private var googleMap: GoogleMap? = null

    private val channel = MethodChannel(messenger, "PlatformRdView")

    init {
        channel.setMethodCallHandler(this)
        // Lifecycle events from the host are what drive the MapView's own create, start, resume,
        // pause, stop and destroy calls below.
        lifecycleProvider.lifecycle?.addObserver(this)
    }

    override fun getView(): View {
        return mapView
    }

    override fun dispose() {
        // The guard makes repeated dispose calls do nothing after the first.
        if (disposed) return
        disposed = true
        tileOverlays?.forEach { it?.remove() }
        tileOverlays = null
        channel.setMethodCallHandler(null)
        mapView.onDestroy()
        lifecycleProvider.lifecycle?.removeObserver(this)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (disposed) {
            result.notImplemented()
            return
        }
        // Known methods reply success(null) after running, even if the map isn't ready and the
        // action returns early.
        when (call.method) {
            "switchF" -> {
                // The argument must be an Int frame index; any other type makes this cast throw.
                switchFrame(call.arguments as Int)
            }

            "locate" -> {
                moveToLocation(true)
            }

            "zoomIn" -> {
                zoomIn()
            }

            "zoomOut" -> {
                zoomOut()
            }

            else -> {
                result.notImplemented()
                return
            }
        }
        result.success(null)
    }

    override fun onResume(owner: LifecycleOwner) {
        if (disposed) return
        mapView.onResume()
    }

    override fun onCreate(owner: LifecycleOwner) {
        if (disposed) return
        // Passes no saved state, so the map starts fresh each time it is created.
        mapView.onCreate(null)
    }

    override fun onStart(owner: LifecycleOwner) {
        if (disposed) return
        mapView.onStart()
    }

    override fun onPause(owner: LifecycleOwner) {
        if (disposed) return
        mapView.onPause()
    }

    override fun onStop(owner: LifecycleOwner) {
        if (disposed) return
        mapView.onStop()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        if (disposed) return
        mapView.onDestroy()
    }

    override fun onMapReady(map: GoogleMap) {
        map.mapType = GoogleMap.MAP_TYPE_NORMAL
        // Sets the zoom ceiling that zoomIn reads back through maxZoomLevel.
        map.setMaxZoomPreference(6.9F)
        map.uiSettings.isMapToolbarEnabled = false
        map.setOnMapLoadedCallback {
            mapLoaded = true
        }
        googleMap = map
        // Overlays need the map object, so they can only be built here, after googleMap is set.
        addTileOverlays()
    }

    private fun addTileOverlays() {
        val map = googleMap ?: return
        // The flag keeps a repeated ready callback from stacking a second set of overlays.
        if (overlaysAdded) return
        overlaysAdded = true
        // The base frame is 30 minutes before the current time.
        val baseTime = System.currentTimeMillis() - 1000 * 60 * 30
        tileOverlays = arrayListOf()
        // Example: hiFCount 2 and fuFCount 1 give offsets -2..1, four overlays, at base time minus
        // 2 h, minus 1 h, base and plus 1 h.
        for (offset in -historyFrameCount..futureFrameCount) {
            val time = baseTime + (offset * 60 * 60 * 1000)
            val tileProvider = object : UrlTileProvider(256, 256) {
                override fun getTileUrl(x: Int, y: Int, zoom: Int): URL? {
                    // After dispose the channel has no handler, so no request is sent and the tile
                    // is skipped.
                    if (disposed) return null
                    // The URL is fetched over the channel on the main thread; this tile thread waits for the reply.
                    val countDownLatch = CountDownLatch(1)
                    var fetchedUrl: String? = null
                    // Method channel calls have to run on the main thread, so the request is
                    // posted there while this thread blocks below.
                    MainScope().launch {
                        val args = HashMap<String, Any?>(3).apply {
                            put("zoom", zoom)
                            put("x", x)
                            put("y", y)
                            // time is the frame's own epoch millisecond, captured per overlay, so
                            // Dart can tell the frames apart.
                            put("time", time)
                        }
                        channel.invokeMethod(
                            "getTileUrl",
                            args,
                            object : MethodChannel.Result {
                                override fun success(result: Any?) {
                                    fetchedUrl = result as String?
                                    countDownLatch.countDown()
                                }

                                override fun error(
                                    errorCode: String,
                                    errorMessage: String?,
                                    errorDetails: Any?
                                ) {
                                    fetchedUrl = null
                                    countDownLatch.countDown()
                                }

                                override fun notImplemented() {
                                    fetchedUrl = null
                                    countDownLatch.countDown()
                                }
                            }
                        )
                    }

                    try {
                        // Blocks until one of the three reply callbacks counts down; an interrupt
                        // abandons the tile.
                        countDownLatch.await()
                    } catch (_: InterruptedException) {
                        return null
                    }
                    // An error, notImplemented or null reply leaves fetchedUrl null, and returning
                    // null leaves that tile empty.
                    val urlStr = fetchedUrl ?: return null
                    try {
                        return URL(urlStr)
                    } catch (e: MalformedURLException) {
                        e.printStackTrace()
                    }
                    return null
                }
            }
            val tileOverlay = map.addTileOverlay(
                TileOverlayOptions().tileProvider(tileProvider)
            )
            // Partial transparency keeps the base map readable under the overlay.
            tileOverlay?.transparency = .4F
            // Only the base frame starts visible; switchFrame changes which one is shown.
            tileOverlay?.isVisible = offset == 0
            tileOverlays?.add(tileOverlay)
        }
        addLocationMarker()
        // The first positioning jumps without animation; the locate call animates instead.
        moveToLocation(false)
    }

    private fun moveToLocation(animate: Boolean) {
        val map = googleMap ?: return
        val camera = CameraPosition.Builder()
            .target(center)
            .zoom(5F)
            .build()
        if (animate) {
            map.animateCamera(CameraUpdateFactory.newCameraPosition(camera), null)
        } else {
            map.moveCamera(CameraUpdateFactory.newCameraPosition(camera))
        }
    }

    private fun addLocationMarker() {
        val map = googleMap ?: return
        val markerOptions = MarkerOptions().apply {
            position(center)
            // The centered anchor below puts the middle of the icon on the center point, not its
            // bottom edge.
            icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_current_location))
        }
        val marker = map.addMarker(markerOptions)
        marker?.setAnchor(0.5F, 0.5F)
    }

    /**
     * Shows only the overlay at index frame. With two history frames, frame 2 is the base frame
     * and frame 0 is two hours earlier. An index out of range hides every overlay.
     */
    private fun switchFrame(frame: Int) {
        tileOverlays?.forEachIndexed { index, tileOverlay ->
            when {
                // Only overlays whose visibility has to change are touched; a null overlay is
                // skipped.
                tileOverlay?.isVisible == true && frame != index -> {
                    tileOverlay.isVisible = false
                }

                tileOverlay?.isVisible == false && frame == index -> {
                    tileOverlay.isVisible = true
                }
            }
        }
    }

    private fun zoomIn() {
        val map = googleMap ?: return
        val maxZoomLevel = map.maxZoomLevel
        // Stops at the 6.9 ceiling set in onMapReady, so a zoom request at the limit does nothing.
        if (map.cameraPosition.zoom >= maxZoomLevel) return
        map.animateCamera(CameraUpdateFactory.zoomIn())
    }

    private fun zoomOut() {
        val map = googleMap ?: return
        val minZoomLevel = map.minZoomLevel
        // Likewise, zoomOut does nothing at the map's minimum zoom.
        if (map.cameraPosition.zoom <= minZoomLevel) return
        map.animateCamera(CameraUpdateFactory.zoomOut())
    }
}
