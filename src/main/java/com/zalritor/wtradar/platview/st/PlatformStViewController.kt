/*
 * Hosts a terrain-style Google map as a Flutter platform view that plots a list of storms, draws
 * one storm's track and history when asked, and follows playback driven from Dart. Data comes over
 * the method channel. The constructor asks for "stormList", and the parsed list meets the ready
 * map in redrawStorms, which draws once. Selecting a storm asks for "stormDetail" and draws dots,
 * gradient lines, a head icon and a range circle. Dart then drives playback with playStart,
 * playProgress and playComplete, and while playback runs, taps and detail loads are ignored.
 */
package com.zalritor.wtradar.platview.st

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat.getColor
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.daily.forecast.weather.radar.R
import com.zalritor.wtradar.MyApplication
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.StrokeStyle
import com.google.android.gms.maps.model.StyleSpan
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.geo.GeoPoint
import geo.StormDetail
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lifecycle.LifecycleProvider
import unnamed.toPx

/**
 * One object acts as the platform view, the handler for calls from Dart, the map-ready callback
 * and a lifecycle observer, so all fields below are shared by those roles.
 */
class PlatformStViewController(
    context: Context,
    messenger: BinaryMessenger,
    private val lifecycleProvider: LifecycleProvider,
    viewId: Int,
    creationParams: Any?
) : PlatformView, MethodChannel.MethodCallHandler, OnMapReadyCallback, DefaultLifecycleObserver {

    private val mapView: MapView
    private val methodChannel: MethodChannel
    /**
     * Set only by dispose. Most callbacks and channel replies check it first and return early once
     * it is set.
     */
    private var destroyed: Boolean = false
    /**
     * Fixed at construction from creationParams. It places the current-location icon and is the
     * target of moveToCenter.
     */
    private val center: LatLng
    /**
     * Hurricane icons keyed by storm key. The rotation animator spins every entry, and both
     * focusStorm and the detail reply look markers up here. A duplicate key overwrites the earlier
     * entry, so that icon stays on the map but is no longer spun or found.
     */
    private val markersByKey = HashMap<String, Marker>()
    /**
     * Null until the stormList reply is parsed. It is set to an empty list when that call answers
     * error or notImplemented.
     */
    private var storms: List<GeoPoint>? = null
    /**
     * Starts as the stormKey creation parameter and becomes the key of each storm whose detail
     * loads. selectStorm ignores clicks on this storm.
     */
    private var selectedKey: String? = null
    private var stormsRendered: Boolean = false
    private var mapLoaded: Boolean = false
    /**
     * True while a stormDetail request is in flight. It blocks new detail loads, marker clicks and
     * showStormPath.
     */
    private var detailLoading: Boolean = false
    /**
     * Set by playStart and cleared by playComplete. While it is true, taps and detail loads cannot
     * move the markers that playProgress drives.
     */
    private var playing: Boolean = false
    private var rotateAnimator: ValueAnimator? = null

    /**
     * A single scratch bitmap, 8f.toPx on each side, reused for every path dot icon.
     * createPointMarker erases it before each draw, and dispose recycles it.
     */
    private val bitmap = Bitmap.createBitmap(
        8f.toPx.toInt(), 8f.toPx.toInt(), Bitmap.Config.ARGB_8888
    )
    private val canvas = Canvas(bitmap)
    private val fillPaint = Paint().apply {
        isAntiAlias = true
    }
    private val strokePaint = Paint().apply {
        isAntiAlias = true
        strokeWidth = 1f.toPx
        style = Paint.Style.STROKE
        color = getColor(MyApplication.appContext, R.color.black70)
    }

    /**
     * Overlays for the storm path now on screen. Each new detail reply removes them all before
     * drawing, so only one storm's path is shown at a time.
     */
    private var stormMarkers: ArrayList<Marker>? = null
    private var pathPolylines: ArrayList<Polyline>? = null
    /**
     * The selected storm's hurricane icon, taken from markersByKey. showStormPath and playProgress
     * move it along the track.
     */
    private var currentMarker: Marker? = null
    private var headMarker: Marker? = null
    /**
     * Created by the first showStormPath call. After that it is only moved and resized.
     */
    private var rangeCircle: Circle? = null

    /**
     * Null until onMapReady runs. Methods that need the map return early while it is missing.
     */
    private var map: GoogleMap? = null

    init {
        val params = creationParams as Map<*, *>?
        val lat = params?.get("lat")?.toString()?.toDouble() ?: 0.0
        val lon = params?.get("lon")?.toString()?.toDouble() ?: 0.0
        center = LatLng(lat, lon)

        selectedKey = params?.get("stormKey")?.toString()

        // Created without options. onMapReady configures the map, and the observer methods below
        // forward the lifecycle calls.
        mapView = MapView(context, null as GoogleMapOptions?)
        mapView.getMapAsync(this)


        methodChannel = MethodChannel(messenger, "PlatformStView")
        methodChannel.setMethodCallHandler(this)
        lifecycleProvider.lifecycle?.addObserver(this)

        methodChannel.invokeMethod("stormList", null, object : MethodChannel.Result {
            override fun success(result: Any?) {
                // A reply that arrives after dispose is dropped. A null reply leaves storms null,
                // so nothing is ever drawn.
                if (destroyed) return
                val json = result as String? ?: return
                // Gson parsing runs on the IO dispatcher. Drawing goes back to Main because
                // redrawStorms touches map objects.
                CoroutineScope(Dispatchers.IO).launch {
                    storms = Gson().fromJson<List<GeoPoint>>(json, object : TypeToken<List<GeoPoint>>() {}.type)
                    withContext(Dispatchers.Main) {
                        redrawStorms()
                    }
                }
            }

            // Without a list the view still shows the current location, centred, as for no storms.
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                notImplemented()
            }

            // An empty list sends redrawStorms down its no-storm branch, so the map is still
            // centred once it is ready.
            override fun notImplemented() {
                storms = emptyList()
                redrawStorms()
            }
        })
    }

    /** 地图已就绪 + 数据已到齐时, 画风暴标记并决定相机 (只执行一次) */
    private fun redrawStorms() {
        if (destroyed) return
        val map = this.map ?: return
        val storms = this.storms ?: return
        if (stormsRendered) return
        stormsRendered = true

        addCurrentLocationMarker()
        // Returning false keeps the map's default marker handling. Taps during a detail load or
        // playback do nothing more. The current-location and head icons carry no tag, so they fall
        // to the else branch.
        map.setOnMarkerClickListener { marker ->
            if (detailLoading || playing) return@setOnMarkerClickListener false
            when (marker.tag) {
                is StormMarkerTag -> selectStorm(marker)
                is StormPathMarkerTag -> showStormPath(marker)
                else -> Unit
            }
            false
        }

        if (storms.isEmpty()) {
            // 无风暴: 相机保持在中心点 zoom 5, 不加载详情
            moveToCenter(animate = false)
            return
        }

        // 1. 先把全部风暴点位落到地图上 (带旋转动画)
        addStormMarkers(storms)

        // 2. 相机对焦到选中的风暴, 找不到则回到中心点
        val target = storms.find { it.key == selectedKey }
        if (target == null) {
            moveToCenter(animate = false)
        } else {
            focusStorm(target) // 这一步把相机推到风暴点, 然后会触发详情加载
        }
    }

    /**
     * Each storm gets a hurricane icon centred on its point and a StormMarkerTag whose started
     * flag begins false.
     */
    private fun addStormMarkers(storms: List<GeoPoint>) {
        for (storm in storms) {
            val position = LatLng(storm.latitude, storm.longitude)
            val option = MarkerOptions()
                .position(position)
                .icon(
                    BitmapDescriptorFactory.fromResource(R.drawable.ic_hurricane)
                )
            val marker = map?.addMarker(option)
            if (marker != null) {
                marker.tag = StormMarkerTag(storm.key, storm, false)
                marker.setAnchor(0.5f, 0.5f)
                markersByKey[storm.key] = marker
            }
        }
        // Runs linearly from 360 to 0 over 3000 ms and restarts forever. Every icon in
        // markersByKey turns one full circle each 3 seconds, all at the same angle, until dispose
        // cancels it.
        rotateAnimator = ValueAnimator.ofFloat(360f, 0f).apply {
            interpolator = LinearInterpolator()
            duration = 3000
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            addUpdateListener { animation ->
                for ((_, marker) in markersByKey) {
                    marker.rotation = animation.animatedValue as Float
                }
            }
        }.also { it.start() }
    }

    /**
     * This icon has no tag, so the click listener does nothing with it.
     */
    private fun addCurrentLocationMarker() {
        val map = this.map ?: return
        map.addMarker(
            MarkerOptions()
                .position(center)
                .icon(
                    BitmapDescriptorFactory.fromResource(R.drawable.ic_current_location)
                )
        )?.setAnchor(0.5f, 0.5f)
    }

    /**
     * Draws a filled dot with an outline into the shared bitmap and makes a marker from it. Both
     * circles are centred at (radius, radius), so with radius 4f.toPx the dot spans 8f.toPx, the
     * full bitmap width. strokeTransparency lowers the outline alpha from 255 to 100, which is
     * used for history dots.
     */
    private fun createPointMarker(
        color: Int,
        radius: Float,
        strokeRadius: Float,
        strokeTransparency: Boolean,
        lat: Double,
        lng: Double
    ): Marker? {
        // Clears the previous dot, since every call draws into the same bitmap.
        bitmap.eraseColor(Color.TRANSPARENT)
        fillPaint.color = color
        canvas.drawCircle(radius, radius, radius, fillPaint)
        strokePaint.alpha = if (strokeTransparency) 100 else 255
        canvas.drawCircle(radius, radius, strokeRadius, strokePaint)

        val option = MarkerOptions()
            .position(LatLng(lat, lng))
            .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
        return map?.addMarker(option)
    }

    /**
     * Uses zoom 5 on the creation centre. It is called with animate false for the first camera
     * placement and with true for the locate call from Dart.
     */
    private fun moveToCenter(animate: Boolean) {
        val map = this.map ?: return
        val cameraPosition = CameraPosition.Builder()
            .target(center)
            .zoom(5f)
            .build()
        val update = CameraUpdateFactory.newCameraPosition(cameraPosition)
        if (animate) map.animateCamera(update, null) else map.moveCamera(update)
    }

    /**
     * Tapping the storm that is already selected does nothing. Any other storm starts a detail
     * load.
     */
    private fun selectStorm(marker: Marker) {
        val tag = marker.tag as? StormMarkerTag ?: return
        if (tag.key == selectedKey) return
        loadStormDetail(tag.item, marker)
    }

    /**
     * Used only for the initial selection, so it skips the same-key check that selectStorm
     * applies.
     */
    private fun focusStorm(storm: GeoPoint) {
        val marker = markersByKey[storm.key] ?: return
        loadStormDetail(storm, marker)
    }

    /**
     * 通过 methodChannel 拉取指定风暴的详情: 先拿到数据, 再把 path/boundary 画到地图上
     */
    private fun loadStormDetail(storm: GeoPoint, marker: Marker) {
        // Returns silently while a load or playback is running. The camera jumps to zoom 4 on the
        // storm icon before the reply comes back.
        if (detailLoading || playing) return
        val map = this.map ?: return
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.position, 4f))
        detailLoading = true

        methodChannel.invokeMethod("stormDetail", storm.key, object : MethodChannel.Result {
            override fun success(result: Any?) {
                // Cleared first, so any reply, even one that is null or arrives after dispose,
                // unblocks later loads and clicks.
                detailLoading = false
                if (destroyed) return
                val json = result as String? ?: return
                CoroutineScope(Dispatchers.IO).launch {
                    val detail = Gson().fromJson(json, StormDetail::class.java)
                    withContext(Dispatchers.Main) {
                        if (destroyed) return@withContext
                        // Removes the previous storm's dots, lines, head icon and range circle.
                        // This happens before the null checks below, so a reply without storm or
                        // track leaves no path on the map.
                        stormMarkers?.forEach { it.remove() }
                        stormMarkers = null
                        pathPolylines?.forEach { it.remove() }
                        pathPolylines = null
                        headMarker?.remove()
                        headMarker = null
                        rangeCircle?.remove()
                        rangeCircle = null

                        val storm = detail.storm
                        val track = detail.track
                        val history = detail.history
                        val rotation = detail.rotation
                        val minLat = detail.minLat
                        val minLng = detail.minLng
                        val maxLat = detail.maxLat
                        val maxLng = detail.maxLng

                        if (storm == null || track == null) return@withContext

                        val key = storm.key
                        selectedKey = key

                        // The storm's own hurricane icon becomes currentMarker. If the detail
                        // names a key missing from markersByKey, nothing is drawn.
                        val currentMarker = markersByKey[key] ?: return@withContext
                        this@PlatformStViewController.currentMarker = currentMarker

                        // Track dots come first and history dots are appended after them. Track
                        // dots get index and count equal to their place in the list; history dots
                        // get a 0-based index within history and the running list size as count.
                        // Example: 3 track dots then 2 history dots give indexes 0,1,2,0,1 and
                        // counts 0,1,2,3,4.
                        val markers = ArrayList<Marker>()
                        for (point in track) {
                            val color = getColor(
                                MyApplication.appContext,
                                windSpeedColor(point.level)
                            )
                            val pointMarker = createPointMarker(
                                color,
                                4f.toPx,
                                3.5f.toPx,
                                false,
                                point.latitude,
                                point.longitude
                            )
                            if (pointMarker != null) {
                                pointMarker.tag = StormPathMarkerTag(
                                    key,
                                    storm,
                                    false,
                                    color,
                                    point.radius,
                                    markers.size,
                                    markers.size,
                                )
                                pointMarker.setAnchor(0.5f, 0.5f)
                                markers.add(pointMarker)
                            }
                        }
                        // Read before history is appended, so it is the last track dot, and
                        // showStormPath starts from it below.
                        val lastMarker = markers.lastOrNull()
                        if (history != null) {
                            for (i in history.indices) {
                                val point = history[i]
                                val color = getColor(
                                    MyApplication.appContext,
                                    windSpeedColor(point.level)
                                )
                                val pointMarker = createPointMarker(
                                    color,
                                    4f.toPx,
                                    3.5f.toPx,
                                    true,
                                    point.latitude,
                                    point.longitude
                                )
                                if (pointMarker != null) {
                                    pointMarker.tag = StormPathMarkerTag(
                                        key,
                                        storm,
                                        true,
                                        color,
                                        point.radius,
                                        i,
                                        markers.size,
                                    )
                                    pointMarker.setAnchor(0.5f, 0.5f)
                                    markers.add(pointMarker)
                                }
                            }

                        }

                        this@PlatformStViewController.stormMarkers = markers

                        // Draws one polyline per neighbouring pair of dots, with a gradient from
                        // the first dot's colour to the second's, so n dots give n-1 segments.
                        // Because the list is joined, one segment also links the last track dot to
                        // the first history dot.
                        val polylines = ArrayList<Polyline>()
                        val lineWidth = 2.5f.toPx
                        if (markers.size >= 2) {
                            for (i in 0 until markers.size - 1) {
                                val from = markers[i]
                                val to = markers[i + 1]
                                // These casts hold because every entry in markers was tagged with
                                // StormPathMarkerTag above.
                                val fromTag = from.tag as StormPathMarkerTag
                                val toTag = to.tag as StormPathMarkerTag
                                val polylineOptions = PolylineOptions()
                                    .add(
                                        from.position,
                                        to.position
                                    )
                                    .width(lineWidth)
                                    .color(toTag.color)
                                    .addSpan(
                                        StyleSpan(
                                            StrokeStyle.gradientBuilder(
                                                fromTag.color, toTag.color
                                            ).build()
                                        )
                                    )
                                val polyline = map?.addPolyline(polylineOptions)
                                if (polyline != null) polylines.add(polyline)

                                // The head icon sits on the final dot of the list (the last
                                // history dot if any) and is rotated by rotation degrees. It needs at
                                // least two dots.
                                if (i == markers.size - 2 && rotation != null) {
                                    headMarker = map?.addMarker(
                                        MarkerOptions()
                                            .position(
                                                LatLng(to.position.latitude, to.position.longitude)
                                            )
                                            .icon(
                                                BitmapDescriptorFactory.fromResource(
                                                    R.drawable.ic_current_location3
                                                )
                                            )
                                    )?.also {
                                        it.rotation = rotation.toFloat()
                                    }
                                }
                            }

                        }
                        pathPolylines = polylines

                        // The detail bounds are widened by 5 degrees on every side, so minLat 10
                        // and maxLat 20 become 5 to 25. This overload takes a fixed 1080 by 1080
                        // pixel area instead of the view's measured size, and adds no pixel
                        // padding.
                        if (minLat != null && minLng != null && maxLat != null && maxLng != null) {
                            val padding = 5.0
                            val update = CameraUpdateFactory.newLatLngBounds(
                                LatLngBounds(
                                    LatLng(minLat - padding, minLng - padding),
                                    LatLng(maxLat + padding, maxLng + padding)
                                ),
                                1080,
                                1080,
                                0
                            )
                            if (mapLoaded)
                                map?.animateCamera(update)
                            else
                                map?.moveCamera(update)
                        }

                        // Puts the range circle and the hurricane icon on the last track dot and
                        // tells Dart that this point is shown.
                        if (lastMarker != null)
                            showStormPath(lastMarker)
                        // Checked again before the delayed auto-play request.
                        if (destroyed) return@withContext

                        // Auto-play is requested only the first time each storm's detail is shown.
                        // The started flag on its StormMarkerTag stays true, so choosing that
                        // storm again only redraws its path. The 200 ms delay suspends this
                        // coroutine without blocking the main thread.
                        if (!(this@PlatformStViewController.currentMarker?.tag as StormMarkerTag).started) {
                            (this@PlatformStViewController.currentMarker?.tag as StormMarkerTag).started =
                                true
                            delay(200)
                            methodChannel.invokeMethod("stormAutoPlay", null)
                        }
                    }
                }
            }

            // Clearing the flag lets the user pick a storm again. The previous path stays on the
            // map.
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                detailLoading = false
            }

            override fun notImplemented() {
                detailLoading = false
            }
        })
    }

    /**
     * Creates or moves the range circle to the given dot, using that dot's radius in metres. It
     * also moves the selected storm icon there and sends the dot's key, index and history flag to
     * Dart as "stormPath".
     */
    private fun showStormPath(marker: Marker) {
        if (detailLoading || playing) return
        // Callers pass only path dots: the click listener checks the tag type first, and
        // lastMarker comes from the dot list.
        val tag = marker.tag as StormPathMarkerTag
        val circle = rangeCircle
        if (circle == null) {
            val circleOptions = CircleOptions().center(marker.position).radius(tag.radius)
                .fillColor(getColor(MyApplication.appContext, R.color.st_range))
                .strokeColor(getColor(MyApplication.appContext, R.color.st_range_stroke))
                .strokeWidth(1f.toPx)
            rangeCircle = map?.addCircle(circleOptions)
        } else {
            circle.radius = tag.radius
            rangeCircle?.center = marker.position
        }
        currentMarker?.position = marker.position

        methodChannel.invokeMethod(
            "stormPath", HashMap<String, Any>(2).apply {
                put("key", tag.key)
                put("index", tag.index)
                put("isHis", tag.history)
            }
        )
    }

    /**
     * Does nothing at the maximum zoom, which onMapReady caps at 10. Otherwise it animates one
     * level in.
     */
    private fun zoomIn() {
        val map = this.map ?: return
        val maxZoom = map.maxZoomLevel
        if (map.cameraPosition.zoom >= maxZoom) {
            return
        }
        map.animateCamera(CameraUpdateFactory.zoomIn())

    }

    /**
     * Does nothing at the minimum zoom. Otherwise it animates one level out.
     */
    private fun zoomOut() {
        val map = this.map ?: return
        val minZoom = map.minZoomLevel
        if (map.cameraPosition.zoom <= minZoom) {
            return
        }
        map.animateCamera(CameraUpdateFactory.zoomOut())
    }

    /**
     * Levels 1 to 5 map to the solid colours and 11 to 15 to the matching alpha colours. Any other
     * level, such as 0 or 7, falls back to the level 1 colour. Example: level 13 gives
     * st_wind_speed_alpha_3.
     */
    private fun windSpeedColor(windLevel: Int): Int {
        return when (windLevel) {
            1 -> R.color.st_wind_speed_1
            2 -> R.color.st_wind_speed_2
            3 -> R.color.st_wind_speed_3
            4 -> R.color.st_wind_speed_4
            5 -> R.color.st_wind_speed_5

            11 -> R.color.st_wind_speed_alpha_1
            12 -> R.color.st_wind_speed_alpha_2
            13 -> R.color.st_wind_speed_alpha_3
            14 -> R.color.st_wind_speed_alpha_4
            15 -> R.color.st_wind_speed_alpha_5

            else -> R.color.st_wind_speed_1
        }
    }


    /**
     * Runs once; later calls return at the flag. In order, it stops the spin animation, frees the
     * dot bitmap, detaches the channel handler, destroys the map view and stops observing the host
     * lifecycle.
     */
    override fun dispose() {
        if (destroyed) return
        destroyed = true
        rotateAnimator?.cancel()
        if (!bitmap.isRecycled) {
            bitmap.recycle()
        }
        methodChannel.setMethodCallHandler(null)
        mapView.onDestroy()
        lifecycleProvider.lifecycle?.removeObserver(this)
    }

    /**
     * Each lifecycle callback forwards to the MapView method of the same name unless dispose has
     * run.
     */
    override fun onCreate(owner: LifecycleOwner) {
        if (destroyed) return
        mapView.onCreate(null)
    }

    override fun onResume(owner: LifecycleOwner) {
        if (destroyed) return
        mapView.onResume()
    }

    override fun getView(): View {
        return mapView
    }

    /**
     * After dispose every call answers notImplemented. Known methods run and then reply success
     * with null, while unknown names only answer notImplemented.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (destroyed) {
            result.notImplemented()
            return
        }
        when (call.method) {
            "zoomIn" -> {
                zoomIn()
            }

            "zoomOut" -> {
                zoomOut()
            }

            "locate" -> {
                moveToCenter(animate = true)
            }

            "playStart" -> {
                // Blocks taps and detail loads until playComplete arrives.
                playing = true
            }

            "playProgress" -> {
                // Needs a map with Double values under lat, lng and radius; a missing key or
                // another number type fails the cast. It moves the selected storm icon and the
                // range circle together.
                val args = call.arguments as Map<String, Any?>
                val latitude = args["lat"] as Double
                val longitude = args["lng"] as Double
                val radius = args["radius"] as Double

                val latLng = LatLng(latitude, longitude)
                currentMarker?.position = latLng
                rangeCircle?.radius = radius
                rangeCircle?.center = latLng
            }

            "playComplete" -> {
                playing = false
            }

            else -> {
                result.notImplemented()
                return
            }
        }
        result.success(null)
    }

    override fun onPause(owner: LifecycleOwner) {
        if (destroyed) return
        mapView.onPause()
    }

    override fun onStop(owner: LifecycleOwner) {
        if (destroyed) return
        mapView.onStop()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        if (destroyed) return
        mapView.onDestroy()
    }

    /**
     * Configures the map, stores it and calls redrawStorms. If the storm list is already parsed it
     * draws now; otherwise the list reply calls redrawStorms later.
     */
    override fun onMapReady(map: GoogleMap) {
        map.mapType = GoogleMap.MAP_TYPE_TERRAIN
        // Caps zoom at 10, which also limits zoomIn.
        map.setMaxZoomPreference(10f)
        map.uiSettings.isMapToolbarEnabled = false

        // mapLoaded becomes true once the first map load finishes, which switches later bounds fits
        // to animated.
        map.setOnMapLoadedCallback {
            mapLoaded = true
        }

        this.map = map
        redrawStorms()
    }

    override fun onStart(owner: LifecycleOwner) {
        if (destroyed) return
        mapView.onStart()
    }

    /**
     * Tags on markers tell the click listener which kind of marker was tapped. Untagged markers
     * are ignored.
     */
    sealed class MarkerTag
    /**
     * started records whether auto-play has already been requested for this storm.
     */
    class StormMarkerTag(val key: String, val item: GeoPoint, var started: Boolean) : MarkerTag()
    /**
     * history marks dots from the history list, and color is the dot's wind colour, reused for
     * line gradients. radius sets the range circle, and index and count are assigned as in
     * loadStormDetail. showStormPath sends index and history to Dart.
     */
    class StormPathMarkerTag(
        val key: String,
        val item: GeoPoint,
        val history: Boolean,
        val color: Int,
        val radius: Double,
        val index: Int,
        val count: Int,
    ) : MarkerTag()
}
