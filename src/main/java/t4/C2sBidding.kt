package t4

/**
 * Client-side bidding for the custom mediation adapters: a bid for a placement is answered from
 * [C2sBidCache], which holds the bids the Flutter side reports.
 */
interface C2sBidding {

    /** Called by the cache when the placement's bid is withdrawn. */
    fun customUnready()

    fun register(placementId: String) = C2sBidCache.register(placementId, this)

    fun unregister(placementId: String) = C2sBidCache.unregister(placementId, this)

    suspend fun getC2sBid(placementId: String, isPreload: Boolean): C2sBidResult? =
        C2sBidCache.getBid(placementId)
}
