package v4;

import android.content.Context;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * MAC addresses for the identity fallback. Android 6+ answers every app with the placeholder
 * 02:00:00:00:00:00, which would give every device the same id, so it counts as none.
 */
public class NetUtils {

    private static final String PLACEHOLDER = "02:00:00:00:00:00";

    /** The wlan0 MAC address, or "" when it is absent, a placeholder or equal to ignored. */
    public static String getMacAddress(Context context, String ignored) {
        return macOf("wlan0", ignored);
    }

    /** The MAC address of any interface that has a real one, or "". */
    public static String getMacAddress(Context context) {
        return macOf(null, null);
    }

    private static String macOf(String name, String ignored) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (name != null && !name.equalsIgnoreCase(ni.getName())) continue;
                byte[] hw = ni.getHardwareAddress();
                if (hw == null || hw.length == 0) continue;
                StringBuilder sb = new StringBuilder();
                for (byte b : hw) {
                    if (sb.length() > 0) sb.append(':');
                    sb.append(String.format("%02x", b));
                }
                String mac = sb.toString();
                if (mac.equalsIgnoreCase(PLACEHOLDER) || mac.equalsIgnoreCase(ignored)
                        || mac.equals("00:00:00:00:00:00")) continue;
                return mac;
            }
        } catch (Exception ignoredError) {
        }
        return "";
    }
}
