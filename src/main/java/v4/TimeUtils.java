/*
 * Wall-clock milliseconds since the Unix epoch, from System.currentTimeMillis.
 */
package v4;

public class TimeUtils {

    public static long now() {
        return System.currentTimeMillis();
    }
}
