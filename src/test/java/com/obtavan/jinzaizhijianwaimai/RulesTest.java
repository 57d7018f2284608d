/*
 * Plain JUnit checks, with no Android runtime, of the pure helpers the screens rely on: the
 * shop-hours clock test, string decimal addition, the pinyin city comparator, the JSON accessors
 * and the MD5 request key. Each test calls a helper directly and compares its result with fixed
 * expected values.
 */
package com.obtavan.jinzaizhijianwaimai;

import static org.junit.Assert.*;

import com.obtavan.jinzaizhijianwaimai.entity.SortModelOutSellCity;
import com.obtavan.jinzaizhijianwaimai.util.DecimalUtil;
import com.obtavan.jinzaizhijianwaimai.util.PinyinComparator2;
import com.obtavan.jinzaizhijianwaimai.util.TimeUtil;
import com.zhy.http.okhttp.utils.FastJsonUtils;
import com.zhy.http.okhttp.utils.MD5Util;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** The rules the jobs rest on: shop hours, money sums, the city order, JSON access, the request signature. */
public class RulesTest {

    @Test
    public void shopHoursIncludeNowOnlyInsideTheScopeAlsoAcrossMidnight() {
        Calendar c = Calendar.getInstance();
        // Now is counted in minutes since midnight. The scopes below sit a whole hour away from
        // it, so a minute ticking over during the test cannot move now across a scope edge.
        int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        assertTrue(open(now - 60, now + 60));
        assertFalse(open(now + 60, now + 120));
        // A begin after the end makes a scope that wraps midnight. With now = 600 (10:00) the
        // scope runs from 11:00 to 09:00 and covers every minute except the two hours around now,
        // so now must be outside it.
        assertFalse("closed overnight scope around now", open(now + 60, now - 60));
        assertArrayEquals(new int[]{8, 30}, TimeUtil.getTimeList("08:30"));
    }

    private static boolean open(int begin, int end) {
        // Adding 1440 before taking the remainder keeps minute offsets inside 0..1439 on both
        // sides of midnight. For example, 1410 + 60 = 1470 becomes 30 (00:30), and -30 becomes
        // 1410 (23:30).
        begin = (begin + 1440) % 1440;
        end = (end + 1440) % 1440;
        return TimeUtil.isCurrentInTimeScope(begin / 60, begin % 60, end / 60, end % 60);
    }

    @Test
    public void moneySumsAreExact() {
        // The sum is compared as text with two decimals. Plain double addition of 0.1 and 0.2
        // would not print as 0.30.
        assertEquals("0.30", DecimalUtil.add("0.10", "0.20"));
        assertEquals("27.50", DecimalUtil.add("23.50", "4.00"));
    }

    @Test
    public void citiesSortByPinyinWithOthersLast() {
        List<SortModelOutSellCity> cities = new ArrayList<>();
        cities.add(city("上海市", "S"));
        cities.add(city("#城", "#"));
        cities.add(city("哈尔滨市", "H"));
        cities.add(city("沈阳市", "S"));
        cities.add(city("北京市", "B"));
        // The expected order puts the '#' group after every letter group, even though '#' comes
        // before 'A' in character order.
        Collections.sort(cities, new PinyinComparator2());
        StringBuilder order = new StringBuilder();
        for (SortModelOutSellCity s : cities) {
            order.append(s.getName()).append(' ');
        }
        assertEquals("北京市 哈尔滨市 上海市 沈阳市 #城 ", order.toString());
    }

    private static SortModelOutSellCity city(String name, String letter) {
        SortModelOutSellCity s = new SortModelOutSellCity();
        s.setName(name);
        s.setSortLetters(letter);
        return s;
    }

    @Test
    public void jsonAccessGivesTextOrNothing() {
        String obj = "{\"list\":{\"distance\":\"3\"},\"shops\":[{\"id\":\"1\"}],\"n\":5}";
        assertEquals("{\"distance\":\"3\"}", FastJsonUtils.getStr(obj, "list"));
        assertEquals("5", FastJsonUtils.getStr(obj, "n"));
        assertNull(FastJsonUtils.getStr(obj, "absent"));
        assertEquals(1, FastJsonUtils.getObjectsList(FastJsonUtils.getStr(obj, "shops"), SortModelOutSellCity.class).size());
        assertTrue(FastJsonUtils.getObjectsList(null, SortModelOutSellCity.class).isEmpty());
    }

    @Test
    public void requestKeyIsTheMd5OfTheApiName() {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5Util.toMD5_32("123456"));
        // The key hashes only the last path segment of the URL, so the host and port do not change
        // it.
        assertEquals(MD5Util.toMD5_32("yz_login"), MD5Util.getMD5Key("http://127.0.0.1:18080/api/yz_login"));
    }
}
