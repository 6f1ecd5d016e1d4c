/*
 * Tells whether the device maker string, trimmed and lower-cased, contains a fixed vendor name, so
 * padded or mixed-case values still match.
 */
package app.util;

import android.os.Build;

public class ManufacturerUtils {
  public static boolean isOppo() {
    return Build.MANUFACTURER.trim().toLowerCase().contains("oppo");
  }

  public static boolean isVivo() {
    return Build.MANUFACTURER.trim().toLowerCase().contains("vivo");
  }

  public static boolean isXiaomi() {
    return Build.MANUFACTURER.trim().toLowerCase().contains("xiaomi");
  }
}
