package v4;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;

public class Utils {

    private static volatile Context appContext;
    private static volatile Integer deviceInfo;

    public static Context getAppContext(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
        return appContext;
    }

    /** The last application context handed to getAppContext, or null before it. */
    static Context lastAppContext() {
        return appContext;
    }

    public static long getVersionCode(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? pi.getLongVersionCode() : pi.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getAppVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The device type sent with every upload: 1 for a tablet (smallest width 600 dp or more), 0
     * for a phone. Worked out once per process.
     */
    public static int cachedDeviceInfo(Context context) {
        Integer info = deviceInfo;
        if (info == null) {
            Context ctx = context != null ? context : appContext;
            if (ctx == null) return 0;
            Configuration config = ctx.getResources().getConfiguration();
            info = config.smallestScreenWidthDp >= 600 ? 1 : 0;
            deviceInfo = info;
        }
        return info;
    }
}
