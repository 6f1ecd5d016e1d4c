/*
 * Checks the PlatformStView platform view against JSON answered by Dart. The storm list must
 * become markers. The detail for the selected stormKey must become path dots, two polylines, a
 * rotated head icon and a circle. The view must report the last track dot back with stormPath.
 * After playStart, playProgress must move the circle and the storm's marker to the given point and
 * radius.
 */
package com.zalritor.wtradar.platview.st

import androidx.core.content.ContextCompat.getColor
import com.daily.forecast.weather.radar.R
import com.google.android.gms.maps.model.LatLng
import com.zalritor.wtradar.MyApplication
import com.zalritor.wtradar.platview.DartSide.answer
import com.zalritor.wtradar.platview.DartSide.createView
import com.zalritor.wtradar.platview.DartSide.invoke
import com.zalritor.wtradar.platview.DartSide.map
import com.zalritor.wtradar.platview.DartSide.showActivity
import com.zalritor.wtradar.platview.DartSide.waitFor
import com.zalritor.wtradar.platview.st.PlatformStViewController.StormPathMarkerTag
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlatformStViewControllerTest {

    /**
     * Two storms, keys a and b; the view's stormKey "a" selects the first.
     */
    private val list = """[{"lat":20,"lon":130,"key":"a"},{"lat":15,"lon":140,"key":"b"}]"""
    /**
     * Rotation 45 is expected on the head marker at the history point 22, 128; the last track
     * entry, at 20, 130 with radius 2000, sets the circle.
     */
    private val detail = """{"storm":{"lat":20,"lon":130,"key":"a"},"rotation":45,
        "track":[{"latitude":18,"longitude":132,"level":1,"radius":1000},{"latitude":20,"longitude":130,"level":3,"radius":2000}],
        "history":[{"latitude":22,"longitude":128,"level":12,"radius":500}],"minLat":18,"minLng":128,"maxLat":22,"maxLng":132}"""

    @Test
    fun listAndDetailDrawStormsDotsLinesAndCircle() {
        showActivity()
        // stormList gets the list, and every other call, stormDetail included, gets the detail
        // JSON.
        val calls = answer("PlatformStView") { if (it.method == "stormList") list else detail }
        val map = map(createView("PlatformStView", mapOf("lat" to 30.0, "lon" to 120.0, "stormKey" to "a")))
        // JSON parsing can run off the main thread, so the test polls until the view has sent
        // stormPath.
        waitFor { calls.any { it.method == "stormPath" } }

        // stormDetail is called once, with the selected key as its whole argument.
        assertEquals("a", calls.single { it.method == "stormDetail" }.arguments)
        // Current location, two storms, three path dots and the head icon.
        assertEquals(7, map.markers.size)
        val dots = map.markers.mapNotNull { it.tag as? StormPathMarkerTag }
        // The markers carry the two track dots first, then the one history dot.
        assertEquals(listOf(false, false, true), dots.map { it.history })
        // Track levels 1 and 3 expect st_wind_speed_1 and st_wind_speed_3, and the history dot,
        // level 12, expects st_wind_speed_alpha_2.
        val colors = listOf(R.color.st_wind_speed_1, R.color.st_wind_speed_3, R.color.st_wind_speed_alpha_2)
        assertEquals(colors.map { getColor(MyApplication.appContext, it) }, dots.map { it.color })
        assertEquals(2, map.polylines.size)
        // The head icon is the only untagged marker at 22, 128, which tells it apart from the
        // history dot tagged at the same point.
        assertEquals(45f, map.markers.single { it.position == LatLng(22.0, 128.0) && it.tag == null }.rotation)
        // The circle and the report are for the last track dot.
        val circle = map.circles.single()
        assertEquals(LatLng(20.0, 130.0), circle.center)
        assertEquals(2000.0, circle.radius, 0.0)
        val path = calls.single { it.method == "stormPath" }
        // index 1 is the second and last track dot, and isHis false marks it as track, not
        // history.
        assertEquals(listOf("a", 1, false), listOf(path.argument<String>("key"), path.argument<Int>("index"), path.argument<Boolean>("isHis")))

        assertEquals("success", invoke("PlatformStView", "playStart"))
        // playProgress's own reply is not asserted; the circle and the storm marker must follow
        // its lat, lng and radius.
        invoke("PlatformStView", "playProgress", mapOf("lat" to 19.0, "lng" to 131.0, "radius" to 1500.0))
        assertEquals(LatLng(19.0, 131.0), circle.center)
        assertEquals(1500.0, circle.radius, 0.0)
        // The marker tagged with key "a" is the storm marker that playback moves.
        assertEquals(LatLng(19.0, 131.0), map.markers.single { (it.tag as? PlatformStViewController.StormMarkerTag)?.key == "a" }.position)
    }
}
