/*
 * Checks the JSON that AdEventBridge.getAdSourceName builds for an AdMob banner. The source id is
 * copied, and the price comes from the adapter's unit group. publisher_revenue is that price
 * divided by 1000, so 2.5 gives 0.0025.
 */
package app.util

import app.ads.AdEventBridge
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.UnitGroupInfo
import com.anythink.network.admob.AdmobATBannerAdapter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BidPriceReaderTest {

    @Test
    fun admobAdInfoGetsItsBidPrice() {
        val adapter = AdmobATBannerAdapter().apply { unitGroupInfo = UnitGroupInfo(2.5) }
        val json = JSONObject(AdEventBridge.getAdSourceName(ATAdInfo(2, "src1", adapter)))
        assertEquals("src1", json.getString("adsource_id"))
        assertEquals(2.5, json.getDouble("adsource_price"), 0.0)
        assertEquals(0.0025, json.getDouble("publisher_revenue"), 1e-9)
    }
}
