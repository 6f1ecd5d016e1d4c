/*
 * Checks that each of three native ad factories registered with the Google Mobile Ads plugin fills
 * the NativeAdView it creates from a native ad. It checks the headline, body and call-to-action
 * text, the icon's drawable and the ad itself. One anonymous NativeAd with fixed assets drives all
 * three factories. Text is compared by value, while the drawable and the ad are compared by
 * identity.
 */
package nativead

import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.nativead.NativeAd
import com.zalritor.wtradar.WTFlutterEngine
import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NativeAdFactoryTest {

    @Test
    fun registeredFactoriesFillTheirViewFromTheAd() {
        val icon = ColorDrawable(0xFF00FF00.toInt())
        val ad = object : NativeAd() {
            override fun getHeadline() = "Sunny deals"
            override fun getBody() = "All week long"
            override fun getIcon() = object : NativeAd.Image() { override fun getDrawable() = icon }
            override fun getCallToAction() = "Install"
        }
        for (id in listOf("nativeAdFactory1", "nativeAdFactory11", "nativeAdFactory12")) {
            // Each factory is looked up by id on the engine that WTFlutterEngine.getEngine
            // returns, and it is given null custom options.
            val view = GoogleMobileAdsPlugin.getNativeAdFactory(WTFlutterEngine.getEngine(), id).createNativeAd(ad, null)
            assertEquals("Sunny deals", (view.headlineView as TextView).text)
            assertEquals("All week long", (view.bodyView as TextView).text)
            assertSame(icon, (view.iconView as ImageView).drawable)
            assertEquals("Install", (view.callToActionView as TextView).text)
            assertSame(ad, view.nativeAd)
        }
    }
}
