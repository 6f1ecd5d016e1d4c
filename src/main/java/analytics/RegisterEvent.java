/*
 * Reports a one-time register event until key_register_time holds a positive time. createRegister
 * and needsReport both consult isRegistered. The payload is an array of the register entry, with a
 * register status of -1, followed by InstallEvent's install entry. A successful onResult stores
 * the register time.
 */
package analytics;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.ads2.UpReportAPI;
import app.ads2.Variant;
import v4.PrefsStore;

public class RegisterEvent extends ReportEvent {

    /**
     * A cache that only moves from false to true in isRegistered. onResult writes the store, not
     * this flag, so the next isRegistered call picks up the new value.
     */
    public static volatile boolean registered;

    public static RegisterEvent createRegister() {
        boolean autoReportDisabled = UpReportAPI.autoReportDisabled;
        if (autoReportDisabled) return null;
        return isRegistered() ? null : new RegisterEvent();
    }

    public static boolean isRegistered() {
        if (registered) {
            return true;
        }
        long registerTime = PrefsStore.getLong("key_register_time", 0);
        boolean hasRegistered = registerTime > 0;
        registered = hasRegistered;
        return hasRegistered;
    }

    @Override
    public String getEventId() {
        return "eid_register";
    }

    @Override
    public String getEventType() {
        return "register";
    }

    @Override
    public int getPriority() {
        return 1000;
    }

    @Override
    public boolean needsReport(Context context) {
        return !isRegistered();
    }

    @Override
    public JsonElement buildPayload(Context context) {
        JsonArray entries = new JsonArray();
        // Both entries share one try, so if the install entry fails the array keeps only the
        // register entry. A failure in the register entry yields an empty array.
        try {
            JsonObject registerEntry = buildRegisterEvent(context);
            entries.add(registerEntry);
            JsonObject installEntry = InstallEvent.buildInstallInfo(context);
            entries.add(installEntry);
        } catch (Throwable ignored) {
        }
        return entries;
    }

    @Override
    public void onResult(boolean result) {
        if (result) {
            PrefsStore.putLong("key_register_time", System.currentTimeMillis());
        }
    }

    public JsonObject buildRegisterEvent(Context context) {
        JsonObject entry = new JsonObject();
        entry.addProperty(typeKey, "register");
        entry.addProperty(Variant.REGISTER_STATUS.getKey(), -1);
        addCommonFields(context, entry);
        return entry;
    }

}
