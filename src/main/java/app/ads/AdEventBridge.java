/*
 * A static forwarding layer for ad SDK callbacks. Each method passes its arguments unchanged to
 * the single AdEventHandler held in handler and returns that handler's result. Callers can
 * therefore report splash, banner, interstitial and native ad events, and query ad info, without
 * holding a handler reference. The handler must be assigned before any of these methods is called.
 */
package app.ads;

import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.nativead.api.ATNative;
import com.anythink.splashad.api.ATSplashAd;

public class AdEventBridge {
    /**
     * volatile makes a handler assigned on one thread visible to callers on other threads without
     * locking.
     */
    public static volatile AdEventHandler handler;

    public static String getAdPlacementId(ATAdInfo atAdInfo) {
        return handler.getAdPlacementId(atAdInfo);
    }

    public static String getAdSourceName(ATAdInfo atAdInfo) {
        return handler.getAdSourceName(atAdInfo);
    }

    public static String getAdUnitId(ATAdInfo atAdInfo) {
        return handler.getAdUnitId(atAdInfo);
    }

    public static String getNativeAdSourceName(ATNative aTNative, ATAdInfo atAdInfo) {
        return handler.getNativeAdSourceName(aTNative, atAdInfo);
    }

    public static void onBannerLoaded(ATBannerView aTBannerView, ATAdInfo atAdInfo, AdLoadListener adLoadListener) {
        handler.onBannerLoaded(aTBannerView, atAdInfo, adLoadListener);
    }

    public static void onInterstitialShown(ATInterstitial aTInterstitial, ATAdInfo atAdInfo, AdLoadListener adLoadListener) {
        handler.onInterstitialShown(aTInterstitial, atAdInfo, adLoadListener);
    }

    public static void onNativeLoaded(ATNative aTNative, ATAdInfo atAdInfo, AdLoadListener adLoadListener) {
        handler.onNativeLoaded(aTNative, atAdInfo, adLoadListener);
    }

    public static void onSplashShown(ATSplashAd aTSplashAd, ATAdInfo atAdInfo, AdLoadListener adLoadListener) {
        handler.onSplashShown(aTSplashAd, atAdInfo, adLoadListener);
    }
}
