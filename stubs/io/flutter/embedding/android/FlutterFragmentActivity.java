// Stand-in for the Flutter embedding's FlutterFragmentActivity (io.flutter.embedding.android): an activity showing
// a Flutter engine's screens. Here it uses the engine cached under getCachedEngineId() (or a new one when none is
// named), attaches the engine's ActivityAware plugins on create and detaches them on destroy. Nothing is drawn.
package io.flutter.embedding.android;

import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

public class FlutterFragmentActivity extends FragmentActivity {
  private FlutterEngine flutterEngine;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String cachedEngineId = getCachedEngineId();
    if (cachedEngineId != null) {
      flutterEngine = FlutterEngineCache.getInstance().get(cachedEngineId);
      if (flutterEngine == null) {
        throw new IllegalStateException(
            "The requested cached FlutterEngine did not exist in the FlutterEngineCache: '" + cachedEngineId + "'");
      }
    } else {
      flutterEngine = new FlutterEngine(this);
    }
    flutterEngine.getActivityControlSurface().attachToActivity(this);
  }

  @Override
  protected void onDestroy() {
    if (flutterEngine != null) {
      flutterEngine.getActivityControlSurface().detachFromActivity();
    }
    super.onDestroy();
  }

  public String getCachedEngineId() {
    return getIntent().getStringExtra("cached_engine_id");
  }
}
