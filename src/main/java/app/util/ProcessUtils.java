/*
 * Finds the name of the current process and decides whether it is the app's main process.
 * getProcessName uses Application.getProcessName on API 28 and later. If that is unavailable,
 * throws or yields nothing, it scans the running processes for the entry with this pid.
 * isMainProcess computes its answer once and caches it.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import java.util.List;

public class ProcessUtils {
  public static Boolean cachedIsMainProcess;

  public static String getProcessName(Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      try {
        String processName = android.app.Application.getProcessName();
        if (!TextUtils.isEmpty(processName)) {
          return processName;
        }
      } catch (Throwable ignored) {
      }
    }

    try {
      ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
      List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
      int myPid = Process.myPid();
      // If no entry has this pid, or the lookup throws, the method falls through to return null.
      for (ActivityManager.RunningAppProcessInfo info : processInfos) {
        if (info != null && info.pid == myPid) {
          return info.processName;
        }
      }
    } catch (Exception ignored) {
    }
    return null;
  }

  public static boolean isMainProcess(Context context) {
    if (cachedIsMainProcess == null && context != null) {
      String processName = getProcessName(context);
      // A process name with a colon, such as "app:worker" (lastIndexOf gives 3), counts as a
      // secondary process. A name without one counts as main, and a null or empty name counts as
      // not main.
      cachedIsMainProcess = !TextUtils.isEmpty(processName) && processName.lastIndexOf(':') == -1;
    }
    // With a null context and nothing cached, this returns false without storing anything, so a
    // later call that has a context still computes the answer.
    return cachedIsMainProcess != null ? cachedIsMainProcess : false;
  }
}
