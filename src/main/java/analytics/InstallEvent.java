/*
 * Builds the install entry that RegisterEvent sends with its register entry. The entry holds a
 * type of "install", the app's first install time from PackageManager, and the shared nonce and
 * timestamp. Its ReportEvent overrides return null, 0 or false, so tryReport never lets it send on
 * its own.
 */
package analytics;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.ads2.Variant;

public class InstallEvent extends ReportEvent {

    @Override
    public String getEventId() {
        return null;
    }

    @Override
    public String getEventType() {
        return null;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public boolean needsReport(Context context) {
        return false;
    }

    @Override
    public JsonElement buildPayload(Context context) {
        return null;
    }

    @Override
    public void onResult(boolean result) {
    }

    public static JsonObject buildInstallInfo(Context context) {
        JsonObject entry = new JsonObject();
        entry.addProperty(typeKey, "install");
        // Stays 0 when the package lookup throws, so the entry is still built, just with a zero
        // install time.
        long firstInstallTime = 0;
        try {
            firstInstallTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Throwable ignore) {
        }
        entry.addProperty(Variant.FIRST_INSTALL_TIME.getKey(), firstInstallTime);
        addCommonFields(context, entry);
        return entry;
    }
}
