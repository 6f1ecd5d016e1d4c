// Stand-in for the Flutter embedding's FlutterEngine (io.flutter.embedding.engine): holds the DartExecutor (the
// message pipe to the Dart side), the plugin registry and the platform views controller. No Dart VM runs here.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityControlSurface;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.platform.PlatformViewsController;
import java.util.LinkedHashMap;
import java.util.Map;

public class FlutterEngine {
  private final DartExecutor dartExecutor = new DartExecutor();
  private final PlatformViewsController platformViewsController;
  private final Registry registry;

  public FlutterEngine(Context context) {
    Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    platformViewsController = new PlatformViewsController(appContext);
    registry =
        new Registry(
            new FlutterPlugin.FlutterPluginBinding(
                appContext, this, dartExecutor.getBinaryMessenger(), platformViewsController.getRegistry()));
  }

  public DartExecutor getDartExecutor() {
    return dartExecutor;
  }

  public PluginRegistry getPlugins() {
    return registry;
  }

  public ActivityControlSurface getActivityControlSurface() {
    return registry;
  }

  public PlatformViewsController getPlatformViewsController() {
    return platformViewsController;
  }

  private final class Registry implements PluginRegistry, ActivityControlSurface {
    private final Map<Class<? extends FlutterPlugin>, FlutterPlugin> plugins = new LinkedHashMap<>();
    private final FlutterPlugin.FlutterPluginBinding pluginBinding;
    private ActivityPluginBinding activityBinding;

    Registry(FlutterPlugin.FlutterPluginBinding pluginBinding) {
      this.pluginBinding = pluginBinding;
    }

    @Override
    public void add(FlutterPlugin plugin) {
      // A second plugin of the same class is dropped silently here; the Flutter engine also drops
      // it but logs a warning.
      if (has(plugin.getClass())) {
        return;
      }
      plugins.put(plugin.getClass(), plugin);
      plugin.onAttachedToEngine(pluginBinding);
      if (plugin instanceof ActivityAware && activityBinding != null) {
        ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
      }
    }

    @Override
    public boolean has(Class<? extends FlutterPlugin> pluginClass) {
      return plugins.containsKey(pluginClass);
    }

    @Override
    public FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass) {
      return plugins.get(pluginClass);
    }

    @Override
    public void attachToActivity(Activity activity) {
      if (activityBinding != null) {
        detachFromActivity();
      }
      activityBinding = new ActivityPluginBinding(activity);
      platformViewsController.attach(activity);
      for (FlutterPlugin plugin : plugins.values()) {
        if (plugin instanceof ActivityAware) {
          ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
        }
      }
    }

    @Override
    public void detachFromActivity() {
      if (activityBinding == null) {
        return;
      }
      for (FlutterPlugin plugin : plugins.values()) {
        if (plugin instanceof ActivityAware) {
          ((ActivityAware) plugin).onDetachedFromActivity();
        }
      }
      activityBinding = null;
      platformViewsController.detach();
    }
  }
}
