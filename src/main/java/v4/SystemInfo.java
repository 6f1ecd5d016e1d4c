package v4;

import android.os.Build;

public class SystemInfo {

    /** The OS release name, e.g. "14"; the API level goes out separately as the OS version. */
    public static String sdkVersion() {
        return Build.VERSION.RELEASE;
    }
}
