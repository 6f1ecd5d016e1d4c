// Stand-in for the Flutter embedding's ActivityControlSurface (io.flutter.embedding.engine.plugins.activity): how
// the Flutter activity attaches the engine's ActivityAware plugins to itself and detaches them.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

public interface ActivityControlSurface {
  void attachToActivity(Activity activity);

  void detachFromActivity();
}
