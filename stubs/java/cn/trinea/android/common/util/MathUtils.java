/* Stand-in for the Trinea android-common MathUtils the app uses (not served by any registry):
   round2, a decimal text rounded to two places. */
package cn.trinea.android.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Number formatting.
 */
public class MathUtils {

    private MathUtils() {
    }

    /**
     * The number in {@code value} rounded half-up to two decimals, e.g. "5" → "5.00",
     * "12.345" → "12.35", "1.5E-4" → "0.00". A null or blank text gives "0.00".
     */
    public static String round2(String value) {
        if (value == null || value.trim().length() == 0) {
            return "0.00";
        }
        return new BigDecimal(value.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
