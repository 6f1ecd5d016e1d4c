package com.zalritor.wtradar.platview

import android.os.Looper
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.zalritor.wtradar.MainActivity
import com.zalritor.wtradar.WTFlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Plays the Dart side of the map views over the engine's messenger, with MainActivity showing them. */
object DartSide {
    val engine get() = WTFlutterEngine.getEngine()!!

    fun showActivity() = Robolectric.buildActivity(MainActivity::class.java).setup()

    fun createView(type: String, params: Map<String, Any>): PlatformView =
        engine.platformViewsController.createView(type, 1, params)

    fun map(view: PlatformView): GoogleMap = (view.view as MapView).map!!

    /** Dart answers every call on the channel with answer(call); the calls are recorded. */
    fun answer(channel: String, answer: (MethodCall) -> Any?): MutableList<MethodCall> {
        val calls = mutableListOf<MethodCall>()
        MethodChannel(engine.dartExecutor.dartMessenger, channel).setMethodCallHandler { call, result ->
            calls.add(call)
            result.success(answer(call))
        }
        return calls
    }

    /** Dart calls the view; returns how it was answered ("none" while unanswered). */
    fun invoke(channel: String, method: String, args: Any? = null): String {
        var outcome = "none"
        MethodChannel(engine.dartExecutor.dartMessenger, channel).invokeMethod(method, args, object : MethodChannel.Result {
            override fun success(result: Any?) { outcome = "success" }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { outcome = "error" }
            override fun notImplemented() { outcome = "notImplemented" }
        })
        shadowOf(Looper.getMainLooper()).idle()
        return outcome
    }

    /** Runs the main looper until done() holds; worker threads (tiles, JSON parsing) may need real time. */
    fun waitFor(done: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }
}
