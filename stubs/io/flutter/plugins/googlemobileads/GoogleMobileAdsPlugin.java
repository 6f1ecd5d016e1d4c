// Stand-in for the google_mobile_ads Flutter plugin (io.flutter.plugins.googlemobileads): keeps the native ad
// factories registered for each engine; when Dart loads a native ad with a factory id, the plugin asks that
// factory for the ad's view.
package io.flutter.plugins.googlemobileads;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import io.flutter.embedding.engine.FlutterEngine;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class GoogleMobileAdsPlugin {
    public interface NativeAdFactory {
        NativeAdView createNativeAd(NativeAd nativeAd, Map<String, Object> customOptions);
    }

    private static final Map<FlutterEngine, Map<String, NativeAdFactory>> factories = new WeakHashMap<>();

    /** Returns false when the id is already registered for this engine. */
    public static synchronized boolean registerNativeAdFactory(FlutterEngine engine, String factoryId,
                                                               NativeAdFactory nativeAdFactory) {
        Map<String, NativeAdFactory> forEngine = factories.get(engine);
        if (forEngine == null) factories.put(engine, forEngine = new HashMap<>());
        if (forEngine.containsKey(factoryId)) return false;
        forEngine.put(factoryId, nativeAdFactory);
        return true;
    }

    /** The factory Dart's native ad with this factory id is built by, or null. */
    public static synchronized NativeAdFactory getNativeAdFactory(FlutterEngine engine, String factoryId) {
        Map<String, NativeAdFactory> forEngine = factories.get(engine);
        return forEngine == null ? null : forEngine.get(factoryId);
    }
}
