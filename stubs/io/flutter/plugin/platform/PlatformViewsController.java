// Stand-in for the Flutter engine's PlatformViewsController (io.flutter.plugin.platform). Holds the registered view
// factories; createView / disposeView play the Dart side's create and dispose of a platform view (the creation
// params travel through the factory's codec, as they do from Dart).
package io.flutter.plugin.platform;

import android.content.Context;
import java.util.HashMap;
import java.util.Map;

public class PlatformViewsController {
  private final Context appContext;
  private Context context;
  private final Map<String, PlatformViewFactory> factories = new HashMap<>();
  private final Map<Integer, PlatformView> views = new HashMap<>();
  private final PlatformViewRegistry registry =
      (viewTypeId, factory) -> {
        if (factories.containsKey(viewTypeId)) {
          return false;
        }
        factories.put(viewTypeId, factory);
        return true;
      };

  public PlatformViewsController(Context context) {
    this.appContext = context;
    this.context = context;
  }

  public PlatformViewRegistry getRegistry() {
    return registry;
  }

  /** Views created while an activity is attached get the activity as their context. */
  public void attach(Context context) {
    this.context = context;
  }

  public void detach() {
    this.context = appContext;
  }

  public PlatformView createView(String viewType, int viewId, Object creationParams) {
    PlatformViewFactory factory = factories.get(viewType);
    if (factory == null) {
      throw new IllegalStateException("Trying to create a platform view of unregistered type: " + viewType);
    }
    if (views.containsKey(viewId)) {
      throw new IllegalStateException("Trying to create an already created platform view, view id: " + viewId);
    }
    Object args = null;
    if (factory.getCreateArgsCodec() != null && creationParams != null) {
      args = factory.getCreateArgsCodec().decodeMessage(factory.getCreateArgsCodec().encodeMessage(creationParams));
    }
    PlatformView view = factory.create(context, viewId, args);
    views.put(viewId, view);
    return view;
  }

  public void disposeView(int viewId) {
    PlatformView view = views.remove(viewId);
    if (view != null) {
      view.dispose();
    }
  }
}
