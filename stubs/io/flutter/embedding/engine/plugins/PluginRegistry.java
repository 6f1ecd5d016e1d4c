// Stand-in for the Flutter embedding's PluginRegistry (io.flutter.embedding.engine.plugins).
package io.flutter.embedding.engine.plugins;

public interface PluginRegistry {
  /** Adds the plugin and attaches it to the engine (and to the activity, if one is attached). */
  void add(FlutterPlugin plugin);

  boolean has(Class<? extends FlutterPlugin> pluginClass);

  FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass);
}
