/*
 * Turns an AdMob NativeAd into a NativeAdView for the Flutter Google Mobile Ads plugin. It
 * inflates a layout, fills each asset view the layout contains and registers them with the ad
 * view; subclasses change the layout only.
 */
package nativead

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import com.daily.forecast.weather.radar.R
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.zalritor.wtradar.MyApplication
import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin

/** Builds a native ad's view from its headline, body, icon and call to action in [layoutId]. */
open class NativeAdFactory1(private val layoutId: Int = R.layout.native_ad_1) : GoogleMobileAdsPlugin.NativeAdFactory {

    override fun createNativeAd(nativeAd: NativeAd, customOptions: MutableMap<String, Any>?): NativeAdView {
        // The layout's root must be a NativeAdView or this cast throws; it is inflated with the
        // application context and no parent.
        val adView = LayoutInflater.from(MyApplication.appContext).inflate(layoutId, null) as NativeAdView
        // The safe call lets a layout omit any of the four asset views, which then stays null on
        // the ad view.
        adView.headlineView = adView.findViewById<TextView>(R.id.ad_headline)?.apply { text = nativeAd.headline }
        adView.bodyView = adView.findViewById<TextView>(R.id.ad_body)?.apply { text = nativeAd.body }
        // An ad without an icon clears the image rather than leaving a stale one.
        adView.iconView = adView.findViewById<ImageView>(R.id.ad_icon)?.apply { setImageDrawable(nativeAd.icon?.drawable) }
        adView.callToActionView = adView.findViewById<TextView>(R.id.ad_call_to_action)?.apply { text = nativeAd.callToAction }
        // The ad is attached after its asset views are assigned, so the SDK knows which views to
        // track for clicks and impressions.
        adView.nativeAd = nativeAd
        return adView
    }
}
