/*
 * Reports a daily interact_launch event. needsReport compares now with the stored
 * key_interact_time: a gap of four hours or more always reports. A shorter gap reports only when
 * isSameDay says the day changed, and that case also bundles a launch entry. buildPayload returns
 * an array of the interact entry plus that launch payload, and a successful onResult stores the
 * new times for both events.
 */
package analytics;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.ads2.UpOptions;
import app.ads2.UpReportAPI;
import v4.DeviceUtils;
import v4.PrefsStore;
import v4.TimeUtils;

public class InteractEvent extends ReportEvent {

    public String eventId;

    public boolean includeLaunch;

    public LaunchEvent launchEvent;

    /**
     * Returns null while UpReportAPI.autoReportDisabled is set, so callers must check for null.
     */
    public static InteractEvent createInteract() {
        boolean autoReportDisabled = UpReportAPI.autoReportDisabled;
        if (autoReportDisabled) return null;
        return new InteractEvent();
    }

    public static InteractEvent createInteractIfNeeded() {
        long lastInteractTime = PrefsStore.getLong("key_interact_time", 0);
        long now = System.currentTimeMillis();
        // A stored time of 0 means no earlier successful report, which counts as not the same day.
        boolean sameDay = lastInteractTime != 0 && DeviceUtils.isSameDay(now, lastInteractTime, "InteractEvent");
        // The key is removed in every case, so the event returned here reads 0 in needsReport and
        // passes the four-hour check at once.
        PrefsStore.remove("key_interact_time");
        if (UpOptions.companion.getInstance().isDebug()) {
            StringBuilder s = new StringBuilder();
            s.append("report on update today: ");
            s.append(sameDay);
        }
        return sameDay ? createInteract() : null;
    }

    @Override
    public String getEventId() {
        // Built once and cached, so the date in the id is the one from the first call, even if the
        // instance outlives that day.
        if (eventId == null) {
            eventId = "eid_interact_launch_" + DeviceUtils.formatDate(TimeUtils.now());
        }
        return eventId;
    }

    @Override
    public String getEventType() {
        return "interact_launch";
    }

    @Override
    public int getPriority() {
        return 950;
    }

    @Override
    public boolean needsReport(Context context) {
        long now = System.currentTimeMillis();
        long lastInteractTime = PrefsStore.getLong("key_interact_time", 0);
        long elapsed = Math.abs(now - lastInteractTime);
        // 4 * 60 * 60 * 1000 = 14,400,000 ms. With no stored time 0 is read, so the gap is huge and
        // the first run always reports. Math.abs also covers a clock set backwards.
        if (elapsed >= 4 * 60 * 60 * 1000) {
            UpOptions.companion.getInstance().isDebug();
            // 超过四小时的也报
            return true;
        }

        UpOptions.companion.getInstance().isDebug();
        // Only reached when under four hours have passed. A different day here means the day
        // rolled over soon after the last report: a stored 23:00 and a current 01:00 are two hours
        // apart. That case also carries a launch entry.
        boolean sameDay = DeviceUtils.isSameDay(now, lastInteractTime, "InteractEvent");
        if (sameDay) {
            UpOptions.companion.getInstance().isDebug();
            // 时间已更新
            return false;
        } else {
            includeLaunch = true;
            UpOptions.companion.getInstance().isDebug();
            return true;
        }
    }

    @Override
    public JsonElement buildPayload(Context context) {
        JsonArray entries = new JsonArray();
        // 每天第一次活跃上报(包含当天第一次启动)
        try {
            JsonObject interactEntry = buildInteractEvent(context);
            entries.add(interactEntry);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // 处理启动上报
        // if it is also a launch event
        if (includeLaunch) {
            try {
                // The launch payload is added only when needsReport set includeLaunch. The
                // LaunchEvent is created lazily and stays null while auto reporting is disabled.
                if (launchEvent == null) {
                    launchEvent = LaunchEvent.createLaunch();
                }
                if (launchEvent != null) {
                    JsonElement launchEntry = launchEvent.buildPayload(context);
                    entries.add(launchEntry);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return entries;
    }

    @Override
    public void onResult(boolean result) {
        if (result) {
            // Only success stores the time. A launch attached here also saves its own time, so
            // LaunchEvent sees the same report.
            PrefsStore.putLong("key_interact_time", System.currentTimeMillis());
            if (launchEvent != null) {
                launchEvent.saveLaunchTime();
            }
        }
    }

    public JsonObject buildInteractEvent(Context context) {
        final JsonObject entry = new JsonObject();
        entry.addProperty(typeKey, "interact_launch");
        addCommonFields(context, entry);
        return entry;
    }

}
