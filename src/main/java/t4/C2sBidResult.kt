package t4

/** A cached bid: the ad platform it came from and its price (eCPM, USD). */
data class C2sBidResult(val platform: Long?, val price: Double)
