/*
 * Tests the PlatformRdView platform view. It asks Dart for a tile URI with a time, reads the file
 * the URI points to into a tile overlay, and shows only the current frame's overlay. switchF
 * changes the shown frame and asks Dart again for that frame's time. Once the view is disposed, a
 * later call is answered with notImplemented.
 */
package com.zalritor.wtradar.platview.rd

import com.google.android.gms.maps.model.LatLng
import com.zalritor.wtradar.platview.DartSide.answer
import com.zalritor.wtradar.platview.DartSide.createView
import com.zalritor.wtradar.platview.DartSide.engine
import com.zalritor.wtradar.platview.DartSide.invoke
import com.zalritor.wtradar.platview.DartSide.map
import com.zalritor.wtradar.platview.DartSide.showActivity
import com.zalritor.wtradar.platview.DartSide.waitFor
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlatformRdViewControllerTest {

    /**
     * With hiFCount 2 and fuFCount 1 the map must get four overlays, the visible one at index 2;
     * frame 0 then lies two hours earlier.
     */
    private val params = mapOf("lat" to 40.0, "lon" to -75.0, "hiFCount" to 2, "fuFCount" to 1)

    @Test
    fun overlaysPerHourTilesFromDartAndSwitchF() {
        showActivity()
        // Dart answers every call with this file's URI, and its three bytes must come back
        // unchanged as the tile data.
        val tile = File.createTempFile("tile", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val calls = answer("PlatformRdView") { tile.toURI().toString() }
        val map = map(createView("PlatformRdView", params))
        val overlays = map.tileOverlays
        // Polls until all four overlays exist and the current one holds a loaded tile.
        waitFor { overlays.size == 4 && overlays[2].tiles.values.any { it != null } }

        assertEquals(listOf(false, false, true, false), overlays.map { it.isVisible })
        assertArrayEquals(byteArrayOf(1, 2, 3), overlays[2].tiles.values.single()!!.data)
        assertEquals(LatLng(40.0, -75.0), map.cameraPosition.target)
        // The time Dart was asked for at the current frame; single() shows only one request so
        // far, and the later request is measured against it.
        val now = calls.single().argument<Long>("time")!!

        assertEquals("success", invoke("PlatformRdView", "switchF", 0))
        // Frame 0's overlay must load a tile of its own before the visibility check.
        waitFor { overlays[0].tiles.values.any { it != null } }
        assertEquals(listOf(true, false, false, false), overlays.map { it.isVisible })
        // Frame 0 is two hours before the current frame.
        assertEquals(-2 * 3_600_000L, calls.last().argument<Long>("time")!! - now)
    }

    @Test
    fun callAfterDisposeIsNotImplemented() {
        showActivity()
        createView("PlatformRdView", params)
        // 1 is the view id that createView used.
        engine.platformViewsController.disposeView(1)
        assertEquals("notImplemented", invoke("PlatformRdView", "zoomIn"))
    }
}
