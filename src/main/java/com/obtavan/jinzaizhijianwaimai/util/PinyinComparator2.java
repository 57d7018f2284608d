/*
 * Orders city rows for the grouped list by their letter, putting "#" after every letter.
 */
package com.obtavan.jinzaizhijianwaimai.util;

import com.obtavan.jinzaizhijianwaimai.entity.SortModelOutSellCity;

import java.util.Comparator;

/**
 * 城市排序：按分组字母 A–Z，"#" 排在最后；同一字母内按城市名拼音。
 */
public class PinyinComparator2 implements Comparator<SortModelOutSellCity> {

    @Override
    public int compare(SortModelOutSellCity o1, SortModelOutSellCity o2) {
        String l1 = o1.getSortLetters();
        String l2 = o2.getSortLetters();
        boolean other1 = "#".equals(l1);
        boolean other2 = "#".equals(l2);
        // When exactly one side is "#", that side sorts last, e.g. "#" against "Z" returns 1.
        if (other1 != other2) {
            return other1 ? 1 : -1;
        }
        int c = l1.compareTo(l2);
        if (c != 0) {
            return c;
        }
        // Ties on the letter fall back to full pinyin, computed afresh for each comparison. E.g.
        // both "C": changsha sorts before chongqing.
        CharacterParser parser = CharacterParser.getInstance();
        return parser.getSelling(o1.getName()).compareTo(parser.getSelling(o2.getName()));
    }
}
