/*
 * Lets each native map view follow a lifecycle that changes. The activity callbacks write one
 * nullable field, and every view controller reads it through the same provider. A view created
 * before or after a configuration change therefore sees the current activity's lifecycle, or null
 * while no activity is attached.
 */
package plugin

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.zalritor.wtradar.platview.al.PlatformAlViewController
import com.zalritor.wtradar.platview.rd.PlatformRdViewController
import com.zalritor.wtradar.platview.st.PlatformStViewController
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory
import lifecycle.LifecycleProvider

/**
 * Registers the three map views Dart shows (radar, alert location, storms) and lets them follow the lifecycle of
 * the activity the engine is attached to.
 */
class AppFlutterPlugin : FlutterPlugin, ActivityAware {

    /**
     * Null before the first onAttachedToActivity and again from any detach until the next
     * reattach.
     */
    private var lifecycle: Lifecycle? = null

    /**
     * The lambda reads the field on every call instead of capturing its value, so long-lived
     * controllers follow each new activity.
     */
    private val lifecycleProvider = LifecycleProvider { lifecycle }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val messenger = binding.binaryMessenger
        // The view type strings registered below must match the names Dart uses when it creates
        // the views. Creation arguments are decoded with StandardMessageCodec.
        val registry = binding.platformViewRegistry
        registry.registerViewFactory("PlatformRdView", object : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
            // viewId and the decoded args reach the controller unchanged, together with the
            // engine's messenger.
            override fun create(context: Context, viewId: Int, args: Any?): PlatformView =
                PlatformRdViewController(context, messenger, lifecycleProvider, viewId, args)
        })
        registry.registerViewFactory("PlatformAlView", object : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
            override fun create(context: Context, viewId: Int, args: Any?): PlatformView =
                PlatformAlViewController(context, messenger, lifecycleProvider, viewId, args)
        })
        registry.registerViewFactory("PlatformStView", object : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
            override fun create(context: Context, viewId: Int, args: Any?): PlatformView =
                PlatformStViewController(context, messenger, lifecycleProvider, viewId, args)
        })
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    }

    /**
     * The activity must be a LifecycleOwner, or this cast throws ClassCastException.
     */
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        lifecycle = (binding.activity as LifecycleOwner).lifecycle
    }

    /**
     * A configuration change is treated as a full detach, so the lifecycle is null until the
     * activity is reattached.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity()
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        // Reattaching reads the lifecycle of the new activity instance.
        onAttachedToActivity(binding)
    }

    override fun onDetachedFromActivity() {
        lifecycle = null
    }
}
