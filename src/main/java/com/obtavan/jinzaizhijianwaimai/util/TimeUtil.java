/*
 * Parses opening times into hour and minute and tests the current local time against a range. All
 * comparisons use minutes since midnight.
 */
package com.obtavan.jinzaizhijianwaimai.util;

import java.util.Calendar;

/**
 * 营业时间判断。
 */
public class TimeUtil {

    /**
     * 解析 "HH:mm"（或 "HH:mm:ss"）形式的时间。
     *
     * @return {时, 分}；为空或无法解析时返回 null
     */
    public static int[] getTimeList(String time) {
        if (time == null) {
            return null;
        }
        String[] parts = time.trim().split(":");
        if (parts.length < 2) {
            return null;
        }
        try {
            int hour = Integer.parseInt(parts[0].trim());
            int minute = Integer.parseInt(parts[1].trim());
            // Hour 24 passes, so "24:00" gives {24, 0}, which as an end time is minute 1440, past
            // any current minute. Parts after the minutes, such as seconds, are ignored.
            if (hour < 0 || hour > 24 || minute < 0 || minute > 59) {
                return null;
            }
            return new int[]{hour, minute};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * 当前时间是否在 [开始, 结束) 之内。结束早于开始时表示跨过午夜（如 20:00–02:00）；
     * 开始等于结束表示全天。
     */
    public static boolean isCurrentInTimeScope(int beginHour, int beginMin, int endHour, int endMin) {
        Calendar now = Calendar.getInstance();
        int current = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int begin = beginHour * 60 + beginMin;
        int end = endHour * 60 + endMin;
        if (begin == end) {
            return true;
        }
        if (begin < end) {
            return current >= begin && current < end;
        }
        // The range wraps past midnight. E.g. 20:00–02:00 gives begin 1200 and end 120: at 23:30
        // (1410) the first test holds, at 01:00 (60) the second.
        return current >= begin || current < end;
    }
}
