/*
 * Exercises the PlatformAlView platform view through DartSide. Created with a lat/lon pair and an
 * alat/alon pair, it must put a marker at each point and report one move call to Dart at the
 * alat/alon point. It must also answer zoomIn with success. Its MapView must follow MainActivity
 * into the paused state.
 */
package com.zalritor.wtradar.platview.al

import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.zalritor.wtradar.platview.DartSide.answer
import com.zalritor.wtradar.platview.DartSide.createView
import com.zalritor.wtradar.platview.DartSide.invoke
import com.zalritor.wtradar.platview.DartSide.map
import com.zalritor.wtradar.platview.DartSide.showActivity
import com.zalritor.wtradar.platview.DartSide.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlatformAlViewControllerTest {

    /**
     * Two points, lat/lon 1.0, 2.0 and alat/alon 3.5, 4.5, which must appear as markers in that
     * order.
     */
    private val params = mapOf("lat" to 1.0, "lon" to 2.0, "alat" to 3.5, "alon" to 4.5)

    @Test
    fun cameraStopPutsTargetAtCentreAndReportsMove() {
        showActivity()
        // Dart's side answers every call with null, and the list fills as calls arrive.
        val calls = answer("PlatformAlView") { null }
        val map = map(createView("PlatformAlView", params))
        // The move call can come after creation returns, so the test polls until one is recorded.
        waitFor { calls.isNotEmpty() }

        assertEquals("move", calls.single().method)
        assertEquals(3.5, calls.single().argument<Double>("lat")!!, 0.0)
        assertEquals(4.5, calls.single().argument<Double>("lon")!!, 0.0)
        assertEquals(listOf(LatLng(1.0, 2.0), LatLng(3.5, 4.5)), map.markers.map { it.position })
        assertEquals("success", invoke("PlatformAlView", "zoomIn"))
    }

    @Test
    fun pausesWithTheActivity() {
        val activity = showActivity()
        val view = createView("PlatformAlView", params)
        // The MapView is resumed once the shown activity is resumed, and pausing the activity must
        // pause it too.
        assertEquals("resumed", (view.view as MapView).lifecycleState)
        activity.pause()
        assertEquals("paused", (view.view as MapView).lifecycleState)
    }
}
