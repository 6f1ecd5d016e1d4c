/*
 * Reports a launch event with the same kind of check as InteractEvent, using key_launch_time and a
 * three-hour threshold. needsReport decides whether to send and may flag the event as returning.
 * buildPayload makes one entry with type, nonce and timestamp, and a successful onResult saves the
 * launch time that the next check reads.
 */
package analytics;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.ads2.UpOptions;
import app.ads2.UpReportAPI;
import v4.DeviceUtils;
import v4.PrefsStore;
import v4.TimeUtils;

public class LaunchEvent extends ReportEvent {

    public String eventId;

    /**
     * Set by needsReport only on the day-change path with a stored time, and exposed through
     * isReturning.
     */
    public boolean returning = false;

    public static LaunchEvent createLaunch() {
        boolean autoReportDisabled = UpReportAPI.autoReportDisabled;
        if (autoReportDisabled) return null;
        return new LaunchEvent();
    }

    /**
     * Removing the key makes the next needsReport read 0 and report.
     */
    public static void clearLaunchTime() {
        PrefsStore.remove("key_launch_time");
    }

    @Override
    public String getEventId() {
        if (eventId == null) {
            eventId = "eid_launch_" + DeviceUtils.formatDate(TimeUtils.now());
        }
        return eventId;
    }

    @Override
    public String getEventType() {
        return "launch";
    }

    @Override
    public int getPriority() {
        return 980;
    }

    @Override
    public boolean isReturning() {
        return returning;
    }

    @Override
    public boolean needsReport(Context context) {
        long now = System.currentTimeMillis();
        long lastLaunchTime = PrefsStore.getLong("key_launch_time", 0);
        long elapsed = Math.abs(now - lastLaunchTime);
        // 3 * 60 * 60 * 1000 = 10,800,000 ms. A missing stored time reads as 0 and always lands
        // here.
        if (elapsed >= 3 * 60 * 60 * 1000) {
            UpOptions.companion.getInstance().isDebug();
            // 超过三小时的也报
            return true;
        }

        UpOptions.companion.getInstance().isDebug();
        boolean sameDay = DeviceUtils.isSameDay(now, lastLaunchTime, "LaunchEvent");
        if (sameDay) {
            return false;
        } else {
            if (lastLaunchTime != 0) {
                returning = true;
            }
            UpOptions.companion.getInstance().isDebug();
            return true;
        }
    }

    @Override
    public JsonElement buildPayload(Context context) {
        final JsonObject entry = new JsonObject();
        entry.addProperty(typeKey, "launch");
        addCommonFields(context, entry);
        return entry;
    }

    @Override
    public void onResult(boolean result) {
        if (result) {
            saveLaunchTime();
        }
    }

    /**
     * Public so that InteractEvent.onResult can record a launch sent inside its own payload.
     */
    public void saveLaunchTime() {
        PrefsStore.putLong("key_launch_time", System.currentTimeMillis());
    }

}
