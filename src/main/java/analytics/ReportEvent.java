/*
 * Base for the report events. A caller asks tryReport whether to send, which runs the subclass's
 * needsReport and marks the class as in flight. It then fetches the payload through getPayload and
 * ends with finish, which clears the mark and hands the outcome to onResult. addCommonFields gives
 * each entry a random nonce and a timestamp.
 */
package analytics;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.concurrent.CopyOnWriteArraySet;

import app.ads2.EventKeys;
import app.ads2.UpOptions;
import app.ads2.Variant;
import v4.DeviceUtils;
import v4.TimeUtils;

public abstract class ReportEvent {

    public static final String nonceKey = Variant.NONCE.getKey();

    public static final String typeKey = EventKeys.eventKey;

    /**
     * Class names of events between tryReport and finish, shared across threads, which allows one
     * in-flight instance per subclass.
     */
    public static final CopyOnWriteArraySet<String> reportedEvents = new CopyOnWriteArraySet<>();

    public JsonElement payload;

    public static void addCommonFields(Context context, JsonObject entry) {
        addFieldsWithTime(context, entry, TimeUtils.now());
    }

    public static void addFieldsWithTime(Context context, JsonObject entry, long time) {
        entry.addProperty(nonceKey, DeviceUtils.randomString(16));
        entry.addProperty("timestamp", time);
    }

    public abstract String getEventId();
    public abstract String getEventType();
    public abstract int getPriority();
    public abstract boolean needsReport(Context context);

    public abstract JsonElement buildPayload(Context context);
    /**
     * Built on the first call and cached, so later calls reuse the same nonce and timestamp.
     */
    public JsonElement getPayload(Context context) {
        if (payload == null) {
            payload = buildPayload(context);
        }
        return payload;
    }

    public boolean isReturning() {
        return false;
    }

    public final String getEventName() {
        return ReportEvent.this.getClass().getName();
    }

    public boolean isReported() {
        return reportedEvents.contains(getEventName());
    }

    public void markReported() {
        String name = getEventName();
        if (!TextUtils.isEmpty(name)) {
            reportedEvents.add(name);
        }
    }

    public void unmarkReported() {
        String name = getEventName();
        if (!TextUtils.isEmpty(name)) {
            reportedEvents.remove(name);
        }
    }

    public final boolean tryReport(Context context) {
        // needsReport runs only when no instance of the same class is marked. A true result marks
        // the class, and a thrown error clears the mark.
        if (!ReportEvent.this.isReported()) {
            try {
                if (ReportEvent.this.needsReport(context)) {
                    ReportEvent.this.markReported();
                    return true;
                }
            } catch (Throwable e) {
                e.printStackTrace();
                ReportEvent.this.unmarkReported();
            }
        } else {
            UpOptions.companion.getInstance().isDebug();
        }
        return false;
    }

    /**
     * Clears the mark before onResult, so a later tryReport for this class can run again whatever
     * the result.
     */
    public final void finish(boolean result) {
        ReportEvent.this.unmarkReported();
        onResult(result);
    }

    public abstract void onResult(boolean result);

}
