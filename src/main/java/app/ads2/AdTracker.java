/*
 * Builds ad-analytics events and sends them to TrackEventProcessor.shared along two paths. Simple
 * events go through sendEventWithData, which turns a sub-key and an optional value into properties
 * via UpReportAPI and tracks them under a category key or an ad-unit key; AdUnitIds and the
 * category helpers all lead into it. Detailed ad-lifecycle reports are methods on AdFormat that
 * fill a Gson JsonObject, with the event name stored under EventKeys.eventKey, and track it with a
 * null key. AdNetwork supplies the integer codes written into those reports, and every property
 * name comes from a Variant key.
 */
package app.ads2;

import com.google.gson.JsonObject;

import store.TrackEventProcessor;

public class AdTracker {

    public enum AdUnitIds {
        Open(Variant.Item100.getKey(), Variant.Item028.getKey(), Variant.Item043.getKey()),
        Native(Variant.Item087.getKey(), Variant.Item073.getKey(), Variant.Item082.getKey()),
        Banner(Variant.Item029.getKey(), Variant.Item015.getKey(), Variant.Item103.getKey()),
        Rewarded(Variant.Item053.getKey(), Variant.Item027.getKey(), Variant.Item064.getKey()),
        Compound(Variant.Item054.getKey(), Variant.Item105.getKey(), Variant.CompoundPrimary.getKey()),
        Interstitial(Variant.Item062.getKey(), Variant.Item078.getKey(), Variant.Item048.getKey()),
        MidRectangle(Variant.Item013.getKey(), Variant.Item030.getKey(), Variant.Item068.getKey()),
        IntersRewarded(Variant.Item049.getKey(), Variant.Item035.getKey(), Variant.Item107.getKey());

        public final String idPrimary, idSecondary, idTertiary;
        /**
         * The arguments arrive as (tertiary, secondary, primary), so the first key listed on a
         * constant becomes idTertiary and the third becomes idPrimary; for Open, idPrimary holds
         * Item043's key and idTertiary holds Item100's.
         */
        AdUnitIds(String t, String s, String p) {
            idPrimary = p;
            idSecondary = s;
            idTertiary = t;
        }
        /**
         * Each report is a simple event keyed by the chosen unit id, with the action as sub-key
         * and no sub-value.
         */
        public void reportPrimary(String action) {
            AdTracker.sendEvent(idPrimary, action, null);
        }
        public void reportTertiary(String action) {
            AdTracker.sendEvent(idTertiary, action, null);
        }
        public void reportSecondary(String action) {
            AdTracker.sendEvent(idSecondary, action, null);
        }
    }

    /**
     * The constant's own code is written under Item011, separately from the adFormat or
     * adUnitIndex argument, which is written under Item036.
     */
    public enum AdFormat {
        Open(5),
        Native(3),
        Banner(1),
        Rewarded(4),
        Compound(7),
        Interstitial(2),
        MidRectangle(8),
        IntersRewarded(6),
        Unknown(0);

        public final int code;
        AdFormat(int code) {
            this.code = code;
        }
        /**
         * This is a linear scan over all constants, and any unmatched code, such as 42, maps to
         * Unknown (code 0) rather than to null.
         */
        public static AdFormat fromCode(int code) {
            for (AdFormat format: values()) {
                if (format.code == code) return format;
            }
            return AdFormat.Unknown;
        }
        /**
         * If backfill or primary is null, the dereference throws inside the try and the trace is
         * printed. The event is still tracked, but it carries only the properties added before the
         * failure: here the event name, impressionId, and for a null primary also the backfill and
         * format codes. Gson stores a null String argument, such as adUnitId, as JSON null.
         */
        public void reportAdClick(int impressionId, AdNetwork backfill, int adFormat, String adUnitId,
                                  AdNetwork primary, String adPlatform, int requestLatency, int attempts) {
            JsonObject p = new JsonObject();
            try {
                p.addProperty(EventKeys.eventKey, "ad_click");
                p.addProperty(Variant.Item031.getKey(), impressionId);
                p.addProperty(Variant.Item039.getKey(), backfill.code);
                p.addProperty(Variant.Item011.getKey(), code);
                p.addProperty(Variant.Item036.getKey(), adFormat);
                p.addProperty(Variant.Item022.getKey(), adUnitId);
                p.addProperty(Variant.Item021.getKey(), primary.code);
                p.addProperty(Variant.Item060.getKey(), adPlatform);
                p.addProperty(Variant.Item065.getKey(), requestLatency);
                p.addProperty(Variant.Item111.getKey(), attempts);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The event name travels inside p, so the key argument is null here, unlike
            // sendEventWithData, which passes its key directly.
            TrackEventProcessor.shared.track(null, p, 0L);
        }
        /**
         * This follows the same field layout as reportAdClick, but errorCode replaces the latency
         * and attempt fields under Item112.
         */
        public void reportAdErrorClick(int impressionId, AdNetwork backfill, int adFormat, String adUnitId,
                                       AdNetwork primary, String adPlatform, int errorCode) {
            JsonObject p = new JsonObject();
            try {
                p.addProperty(EventKeys.eventKey, "ad_error_click");
                p.addProperty(Variant.Item031.getKey(), impressionId);
                p.addProperty(Variant.Item039.getKey(), backfill.code);
                p.addProperty(Variant.Item011.getKey(), code);
                p.addProperty(Variant.Item036.getKey(), adFormat);
                p.addProperty(Variant.Item022.getKey(), adUnitId);
                p.addProperty(Variant.Item021.getKey(), primary.code);
                p.addProperty(Variant.Item060.getKey(), adPlatform);
                p.addProperty(Variant.Item112.getKey(), errorCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
            TrackEventProcessor.shared.track(null, p, 0L);
        }
        public void reportAdShowClick(int impressionId, AdNetwork backfill, int adFormat, String adUnitId,
                                      AdNetwork primary, String adPlatform, int attempts) {
            JsonObject p = new JsonObject();
            try {
                p.addProperty(EventKeys.eventKey, "ad_show_click");
                p.addProperty(Variant.Item031.getKey(), impressionId);
                p.addProperty(Variant.Item039.getKey(), backfill.code);
                p.addProperty(Variant.Item011.getKey(), code);
                p.addProperty(Variant.Item036.getKey(), adFormat);
                p.addProperty(Variant.Item022.getKey(), adUnitId);
                p.addProperty(Variant.Item021.getKey(), primary.code);
                p.addProperty(Variant.Item060.getKey(), adPlatform);
                p.addProperty(Variant.Item112.getKey(), attempts);
            } catch (Exception e) {
                e.printStackTrace();
            }
            TrackEventProcessor.shared.track(null, p, 0L);
        }
        /**
         * Here the Item036 slot carries adUnitIndex, revenue is written as a JSON number, and
         * cpmRange is stored as given, becoming JSON null when null.
         */
        public void reportPingBack(int impressionId, AdNetwork backfill, int adUnitIndex, String adUnitId,
                                   AdNetwork primary, String cpmRange, double revenue, int attempts, String adPlatform) {
            JsonObject p = new JsonObject();
            try {
                p.addProperty(EventKeys.eventKey, "ping_back_v2");
                p.addProperty(Variant.Item031.getKey(), impressionId);
                p.addProperty(Variant.Item039.getKey(), backfill.code);
                p.addProperty(Variant.Item011.getKey(), code);
                p.addProperty(Variant.Item036.getKey(), adUnitIndex);
                p.addProperty(Variant.Item022.getKey(), adUnitId);
                p.addProperty(Variant.Item021.getKey(), primary.code);
                p.addProperty(Variant.Item046.getKey(), cpmRange);
                p.addProperty(Variant.Item042.getKey(), revenue);
                p.addProperty(Variant.Item113.getKey(), attempts);
                p.addProperty(Variant.Item060.getKey(), adPlatform);
            } catch (Exception e) {
                e.printStackTrace();
            }
            TrackEventProcessor.shared.track(null, p, 0L);
        }
        /**
         * This mirrors reportPingBack, but the caller's success value is written under Item059 as
         * an int number in place of the attempt count.
         */
        public void reportShowResult(int impressionId, AdNetwork backfill, int adUnitIndex, String adUnitId,
                                      AdNetwork primary, String cpmRange, double revenue, int success, String adPlatform) {
            JsonObject p = new JsonObject();
            try {
                p.addProperty(EventKeys.eventKey, "show_result");
                p.addProperty(Variant.Item031.getKey(), impressionId);
                p.addProperty(Variant.Item039.getKey(), backfill.code);
                p.addProperty(Variant.Item011.getKey(), code);
                p.addProperty(Variant.Item036.getKey(), adUnitIndex);
                p.addProperty(Variant.Item022.getKey(), adUnitId);
                p.addProperty(Variant.Item021.getKey(), primary.code);
                p.addProperty(Variant.Item046.getKey(), cpmRange);
                p.addProperty(Variant.Item059.getKey(), success);
                p.addProperty(Variant.Item042.getKey(), revenue);
                p.addProperty(Variant.Item060.getKey(), adPlatform);
            } catch (Exception e) {
                e.printStackTrace();
            }
            TrackEventProcessor.shared.track(null, p, 0L);
        }
    }

    public enum AdNetwork {
        AdMob(4),
        Pangle(6),
        AppLovin(9),
        Meta(11),
        Liftoff(12),
        Inmobi(13),
        Mintegral(14),
        Bigo(19),
        Max(20),
        Topon(26),
        Gam(29),
        Kwai(30),
        unknown(99);

        public final int code;
        AdNetwork(int code) {
            this.code = code;
        }
        /**
         * Unlike AdFormat.fromCode, an unmatched code such as 5 returns null. Passing that null
         * into an AdFormat report truncates the event at the first use of it.
         */
        public static AdNetwork fromCode(int code) {
            for (AdNetwork network: values()) {
                if (network.code == code) return network;
            }
            return null;
        }
    }

    /**
     * This only forwards to sendEventWithData, so the two calls are interchangeable.
     */
    public static void sendEvent(String key, String subKey, String subValue) {
        sendEventWithData(key, subKey, subValue);
    }

    public static void sendCategoryPrimary(String value) {
        sendEventWithData(categoryPrimary, value, null);
    }

    public static void sendCategorySecondary(String value) {
        sendEventWithData(categorySecondary, value, null);
    }

    /**
     * These static finals are set during class initialization, which finishes before any static
     * method runs. The helpers above therefore see them even though they are declared later in the
     * file.
     */
    final public static String categoryPrimary = Variant.Item045.getKey(),
            categorySecondary = Variant.Item014.getKey(),
            categoryTertiary = Variant.CategoryTertiary.getKey(),
            categoryQuaternary = Variant.Item080.getKey(),
            categoryQuinary = Variant.Item071.getKey();

    public static void sendEventWithData(String key, String subKey, String subValue) {
        // Properties come from UpReportAPI rather than a JsonObject, and this path uses the
        // boolean overload of track instead of the (null, JsonObject, 0L) form used by AdFormat.
        TrackEventProcessor.shared.track(key, UpReportAPI.createProperties(subKey, subValue), true);
    }
}
