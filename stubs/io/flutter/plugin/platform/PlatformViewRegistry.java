// Stand-in for the Flutter engine's PlatformViewRegistry (io.flutter.plugin.platform).
package io.flutter.plugin.platform;

public interface PlatformViewRegistry {
  /** Returns false if a factory is already registered under viewTypeId. */
  boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}
