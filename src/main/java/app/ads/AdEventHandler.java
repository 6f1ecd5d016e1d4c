/*
 * The contract AdEventBridge forwards to. It has four callbacks for shown or loaded ads of each
 * format, each paired with an AdLoadListener, and four lookups that turn an ad info object, or a
 * native ad plus its info, into a string.
 */
package app.ads;

import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.nativead.api.ATNative;
import com.anythink.splashad.api.ATSplashAd;

public interface AdEventHandler {
    void onSplashShown(ATSplashAd aTSplashAd, ATAdInfo atAdInfo, AdLoadListener adLoadListener);
    void onBannerLoaded(ATBannerView aTBannerView, ATAdInfo atAdInfo, AdLoadListener adLoadListener);
    void onInterstitialShown(ATInterstitial aTInterstitial, ATAdInfo atAdInfo, AdLoadListener adLoadListener);
    void onNativeLoaded(ATNative aTNative, ATAdInfo atAdInfo, AdLoadListener adLoadListener);
    String getAdSourceName(ATAdInfo atAdInfo);
    String getNativeAdSourceName(ATNative aTNative, ATAdInfo atAdInfo);
    String getAdPlacementId(ATAdInfo atAdInfo);
    String getAdUnitId(ATAdInfo atAdInfo);
}
