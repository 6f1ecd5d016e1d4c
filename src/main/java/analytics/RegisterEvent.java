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
     * Cached flag that is never reset to false here, so once it is true the prefs are not read
     * again.
     */
    public static volatile boolean registered;

    public static RegisterEvent createRegister() {
        boolean autoReportDisabled = UpReportAPI.autoReportDisabled;
        if (autoReportDisabled) return null;
        // Null when auto reporting is disabled or the device is already registered.
        return isRegistered() ? null : new RegisterEvent();
    }

    public static boolean isRegistered() {
        if (registered) {
            return true;
        }
        long d = PrefsStore.getLong("key_register_time", 0);
        // Only a positive stored time counts. A missing key (0) or a negative value means not
        // registered.
        boolean hasRegistered = d > 0;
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
        // The register entry goes first, then the install info. If the register entry throws, the
        // array is sent empty. If the install info throws, only the register entry is sent.
        JsonArray ja = new JsonArray();
        try {
            JsonObject ia = buildRegisterEvent(context);
            ja.add(ia);
            JsonObject ib = InstallEvent.buildInstallInfo(context);
            ja.add(ib);
        } catch (Throwable ignored) {
        }
        return ja;
    }

    @Override
    public void onResult(boolean result) {
        if (result) {
            long currentTime = System.currentTimeMillis();
            PrefsStore.putLong("key_register_time", currentTime);
        }
    }

    public JsonObject buildRegisterEvent(Context context) {
        JsonObject ia = new JsonObject();
        ia.addProperty(typeKey, "register");
        ia.addProperty(Variant.REGISTER_STATUS.getKey(), -1);
        addCommonFields(context, ia);
        return ia;
    }

}
