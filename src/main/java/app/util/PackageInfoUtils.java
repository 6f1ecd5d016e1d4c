/*
 * Reads this app's install and last-update times, in milliseconds, from the PackageManager and
 * returns 0 when the lookup throws. The last-update time is then kept in a static field.
 */
package app.util;

import android.content.Context;

public class PackageInfoUtils {
  public static long cachedLastUpdateTime;

  public static long getFirstInstallTime(Context context) {
    long firstInstallTime = 0;
    try {
      firstInstallTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return firstInstallTime;
  }

  public static long getLastUpdateTime(Context context) {
    // Only a value above 0 counts as cached, so a failed or zero lookup is repeated on the next
    // call.
    if (cachedLastUpdateTime > 0) {
      return cachedLastUpdateTime;
    }
    long lastUpdateTime = 0;
    try {
      lastUpdateTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
      cachedLastUpdateTime = lastUpdateTime;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return lastUpdateTime;
  }
}
