/*
 * Adds decimal strings with BigDecimal, so no binary rounding error creeps in.
 */
package com.obtavan.jinzaizhijianwaimai.util;

import java.math.BigDecimal;

/**
 * 精确的十进制运算（金额、数量字符串）。
 */
public class DecimalUtil {

    /**
     * 两个十进制数字字符串精确相加，结果保留输入中较多的小数位：
     * "12.50" + "3.00" = "15.50"，"3" + "5" = "8"。
     */
    public static String add(String a, String b) {
        // Surrounding spaces are trimmed; a null or non-numeric argument throws.
        return new BigDecimal(a.trim()).add(new BigDecimal(b.trim())).toPlainString();
    }
}
