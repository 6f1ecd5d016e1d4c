// Stand-in for the Flutter embedding's FlutterEngineCache (io.flutter.embedding.engine): engines kept by id.
package io.flutter.embedding.engine;

import java.util.HashMap;
import java.util.Map;

/**
 * Lacks the real cache's contains, remove and clear methods.
 */
public class FlutterEngineCache {
  private static final FlutterEngineCache instance = new FlutterEngineCache();

  private final Map<String, FlutterEngine> cachedEngines = new HashMap<>();

  public static FlutterEngineCache getInstance() {
    return instance;
  }

  public FlutterEngine get(String engineId) {
    return cachedEngines.get(engineId);
  }

  public void put(String engineId, FlutterEngine engine) {
    if (engine != null) {
      cachedEngines.put(engineId, engine);
    } else {
      cachedEngines.remove(engineId);
    }
  }
}
