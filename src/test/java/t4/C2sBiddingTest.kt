/*
 * Tests client-side bidding by two custom adapters, a TopOn interstitial one and a TradPlus splash
 * one, against prices that Dart reports. coreAd sends a JSON message over the Pigeon channel
 * NativeUpApi.onCoreAd, then drains the main looper so the native handler has run before the
 * adapter is asked to bid. Each test first reports a price, then checks that the adapter bids with
 * it and becomes ready. It then withdraws or misses the price and checks that the bid fails and
 * the adapter is no longer ready.
 */
package t4

import android.os.Looper
import app.nativemain.NativeUpApiSetup
import com.anythink.core.api.ATBiddingListener
import com.anythink.core.api.ATBiddingResult
import com.zalritor.wtradar.WTFlutterEngine
import com.zalritor.wtradar.core.ad.customadapter.topon.ATInterstitialAdapter
import com.zalritor.wtradar.core.ad.customadapter.tradplus.CustomSplashAdapter
import com.tradplus.ads.base.adapter.TPBaseAdapter
import io.flutter.plugin.common.BasicMessageChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class C2sBiddingTest {

    // Dart reports (or withdraws) the bid for a placement through NativeUpApi.onCoreAd.
    private fun coreAd(json: String) {
        // The argument list holds 1L and the JSON text, encoded with NativeUpApiSetup's codec so
        // the generated handler can decode it.
        BasicMessageChannel(WTFlutterEngine.getEngine()!!.dartExecutor.dartMessenger,
            "dev.flutter.pigeon.NativeUpApi.onCoreAd", NativeUpApiSetup.getCodec()).send(arrayListOf(1L, json))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun topOnBidsFromCacheAndTurnsUnreadyWhenBidIsWithdrawn() {
        val results = mutableListOf<ATBiddingResult>()
        val adapter = ATInterstitialAdapter()
        val bid = {
            adapter.startBiddingRequest(null, null, mapOf("placementID" to "int1"), ATBiddingListener { r, _ -> results += r })
            shadowOf(Looper.getMainLooper()).idle()
        }
        coreAd("""{"placementID":"int1","price":2.5}""")
        bid()
        assertTrue(results[0].isSuccess)
        assertEquals(2.5, results[0].price, 0.0)
        assertTrue(adapter.isAdReady)

        // JSON without a price withdraws the bid for int1, and readiness drops at once, before any
        // new bid is asked for.
        coreAd("""{"placementID":"int1"}""")
        assertFalse(adapter.isAdReady)
        bid()
        assertFalse(results[1].isSuccess)
    }

    @Test
    fun tradPlusReportsEcpmOrFailure() {
        val events = mutableListOf<Any>()
        val adapter = CustomSplashAdapter()
        val listener = object : TPBaseAdapter.OnC2STokenListener {
            override fun onC2SBiddingResult(result: Map<String, Any>) { events += result }
            override fun onC2SBiddingFailed(code: String, msg: String) { events += msg }
        }
        coreAd("""{"placementID":"splash1","price":1.2}""")
        adapter.getC2SBidding(null, mapOf("placementID" to "splash1"), null, listener)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(mapOf("ecpm" to 1.2), events[0])
        assertTrue(adapter.isReady)

        // No price was ever reported for placement "none", so the adapter reports failure with the
        // message "ecpm is empty" and is not ready.
        adapter.getC2SBidding(null, mapOf("placementID" to "none"), null, listener)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("ecpm is empty", events[1])
        assertFalse(adapter.isReady)
    }
}
