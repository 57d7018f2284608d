/* Stand-in for the Trinea android-common TimeUtils the app uses (not served by any registry):
   data, a unix time in seconds shown as a date and time. */
package cn.trinea.android.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time formatting.
 */
public class TimeUtils {

    private TimeUtils() {
    }

    /**
     * A unix time in seconds (as text, e.g. "1700000000") as "yyyy-MM-dd HH:mm" in the device's
     * time zone. Text that is not a whole number is returned as it is (null as "").
     */
    public static String data(String seconds) {
        if (seconds == null) {
            return "";
        }
        long s;
        try {
            s = Long.parseLong(seconds.trim());
        } catch (NumberFormatException e) {
            return seconds;
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(s * 1000L));
    }
}
