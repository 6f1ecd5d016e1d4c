/*
 * Holds one Flutter engine for the app. initEngine creates it, runs the default Dart entrypoint,
 * caches it under WEATHER_ENGINE_ID, and wires up the native APIs, ad factories, plugin and TTS
 * helper. flutterMain is assigned in registerChannels, and getFlutterMain hands it out only after
 * MainApiImpl.isReady turns true. initEngine must run before getEngine returns non-null or
 * flutterTtsPlugin is read.
 */
package com.zalritor.wtradar

import android.app.Application
import android.content.Context
import app.ads.AdEventHandler
import app.nativemain.NativeMainApiSetup
import app.nativemain.NativeToolApiSetup
import app.nativemain.NativeUpApiSetup
import app.nativemain.PigeonSupport.DataSyncTask
import app.bridge.DeviceApiImpl
import app.bridge.MainApiImpl
import bridge.NativeMainApiImpl
import nativead.NativeAdFactory1
import nativead.NativeAdFactory11
import nativead.NativeAdFactory12
import plugin.AppFlutterPlugin
import tts.FlutterTtsHelper
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object WTFlutterEngine {

    const val WEATHER_ENGINE_ID = "WeatherFlutterEngine"

    /**
     * Serializes callers of getFlutterMain so only one coroutine polls readiness at a time. The
     * rest wait on the lock and pass straight through once the API is ready.
     */
    private val mutex = Mutex()

    private var flutterMain: DataSyncTask? = null

    /**
     * Checks every 50 ms and keeps suspending for as long as isReady stays false. It can still
     * return null if registerChannels never ran.
     */
    suspend fun getFlutterMain(): DataSyncTask? {
        mutex.withLock {
            // Poll until the main API reports that it is ready.
            while (!MainApiImpl.isReady) {
                delay(50)
            }
        }
        return flutterMain
    }

    private var adHelper: AdEventHandler? = null

    fun getNativeAdHelper(): AdEventHandler? {
        return adHelper
    }

    /**
     * Reading this before initEngine throws UninitializedPropertyAccessException.
     */
    lateinit var flutterTtsPlugin: FlutterTtsHelper
        private set

    fun getEngine(): FlutterEngine? {
        return FlutterEngineCache.getInstance().get(WEATHER_ENGINE_ID)
    }

    fun initEngine(application: Application) {
        val flutterEngine = FlutterEngine(application)
        val messenger = flutterEngine.dartExecutor.binaryMessenger
        flutterEngine.dartExecutor.executeDartEntrypoint(
            DartExecutor.DartEntrypoint.createDefault()
        )
        // The engine is cached before the channels are registered, so getEngine finds it even if a
        // later step throws.
        FlutterEngineCache.getInstance().put(WEATHER_ENGINE_ID, flutterEngine)
        registerChannels(application, messenger)
        // These factory ids must match the factoryId strings used on the Dart side.
        GoogleMobileAdsPlugin.registerNativeAdFactory(flutterEngine, "nativeAdFactory1", NativeAdFactory1())
        GoogleMobileAdsPlugin.registerNativeAdFactory(flutterEngine, "nativeAdFactory11", NativeAdFactory11())
        GoogleMobileAdsPlugin.registerNativeAdFactory(flutterEngine, "nativeAdFactory12", NativeAdFactory12())
        flutterEngine.plugins.add(AppFlutterPlugin())
        flutterTtsPlugin = FlutterTtsHelper()
        flutterTtsPlugin.attach(messenger, application.applicationContext)
    }

    fun registerChannels(context: Context, messenger: BinaryMessenger) {
        // Each call replaces flutterMain and registers fresh API handlers on the given messenger.
        flutterMain = DataSyncTask(messenger)
        NativeMainApiSetup.setUp(messenger, MainApiImpl())
        NativeUpApiSetup.setUp(messenger, NativeMainApiImpl())
        NativeToolApiSetup.setUp(messenger, DeviceApiImpl(context))
    }

    fun reloadFlutterMain() {
        // Unlike getFlutterMain, this does not wait: if MainActivity is not running or the API is
        // not ready, the reload is skipped.
        if (MainActivity.isRunning()) {
            if (MainApiImpl.isReady) {
                flutterMain?.reload {}
            }
        }
    }

}
