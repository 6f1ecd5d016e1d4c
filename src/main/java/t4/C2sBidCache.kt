package t4

import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

/**
 * Bids reported by the Flutter side through NativeUpApi.onCoreAd, by placement ID. jsonData is
 * {"placementID": String, "price": Double}; a missing or non-positive price withdraws the bid and
 * tells the adapters registered for that placement they are no longer ready.
 */
object C2sBidCache {

    private val bids = ConcurrentHashMap<String, C2sBidResult>()
    private val bidders = ConcurrentHashMap<String, MutableSet<C2sBidding>>()

    fun onCoreAd(platform: Long?, jsonData: String?) {
        val json = JSONObject(jsonData ?: return)
        val placementId = json.getString("placementID")
        val price = json.optDouble("price", 0.0)
        if (price > 0.0) {
            bids[placementId] = C2sBidResult(platform, price)
        } else {
            bids.remove(placementId)
            bidders[placementId]?.forEach { it.customUnready() }
        }
    }

    fun getBid(placementId: String): C2sBidResult? = bids[placementId]

    fun register(placementId: String, bidder: C2sBidding) {
        bidders.getOrPut(placementId) { ConcurrentHashMap.newKeySet() }.add(bidder)
    }

    fun unregister(placementId: String, bidder: C2sBidding) {
        bidders[placementId]?.remove(bidder)
    }
}
