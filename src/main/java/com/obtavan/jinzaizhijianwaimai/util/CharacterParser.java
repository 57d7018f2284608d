/*
 * Turns a Chinese string into lowercase, toneless pinyin for sorting city names. getSelling scans
 * left to right and first tries the fixed phrase table, so cities whose characters have several
 * readings get the listed spelling. Otherwise it converts one character with pinyin4j and takes
 * that character's first reading. A single shared instance, created lazily under a lock, holds the
 * output format.
 */
package com.obtavan.jinzaizhijianwaimai.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 汉字转拼音（城市列表按首字母分组用），由 pinyin4j 完成转换。
 */
public class CharacterParser {

    /**
     * Created on the first getInstance call; the synchronized method keeps two threads from each
     * building an instance.
     */
    private static CharacterParser instance;

    /** 城市名里读音与 pinyin4j 首选读音不同的词 */
    private static final Map<String, String> PHRASES = new LinkedHashMap<String, String>();

    static {
        // LinkedHashMap keeps insertion order, so keys are tried in this order and the first match
        // at a position wins.
        PHRASES.put("重庆", "chongqing");
        PHRASES.put("长沙", "changsha");
        PHRASES.put("长春", "changchun");
        PHRASES.put("长治", "changzhi");
        PHRASES.put("厦门", "xiamen");
        PHRASES.put("蚌埠", "bengbu");
        PHRASES.put("六安", "luan");
    }

    private final HanyuPinyinOutputFormat format;

    private CharacterParser() {
        format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as v, e.g. 吕 gives lv, so the output holds only plain letters that
        // compare well.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * Lazily builds the one shared instance; synchronized so concurrent first calls still share
     * it.
     */
    public static synchronized CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    /**
     * 把字符串转为拼音（小写、不带声调），非汉字原样保留。例如 "哈尔滨市" → "haerbinshi"。
     */
    public String getSelling(String chs) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        // Each step consumes either a whole phrase or one character. An empty string gives an
        // empty result, and chs must not be null.
        while (i < chs.length()) {
            String phrase = null;
            for (String key : PHRASES.keySet()) {
                if (chs.startsWith(key, i)) {
                    phrase = key;
                    break;
                }
            }
            if (phrase != null) {
                sb.append(PHRASES.get(phrase));
                i += phrase.length();
                continue;
            }
            char c = chs.charAt(i);
            String[] pinyin = null;
            try {
                // pinyin4j returns null for characters that are not Chinese, so digits, letters
                // and symbols fall through and are copied as they are.
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // the format above is a valid combination
            }
            if (pinyin != null && pinyin.length > 0) {
                // Only the first reading is used for a character with several; that is why the
                // phrase table is checked before this point.
                sb.append(pinyin[0]);
            } else {
                sb.append(c);
            }
            i++;
        }
        return sb.toString();
    }
}
