/*
 * isPhoneNum and inNotNull read an EditText, show a short Toast on failure and return false, so
 * callers just stop on false. checkAccountMark and containsEmoji scan a String and only return a
 * flag. Both scans step by code point, so surrogate pairs such as most emoji are seen as one
 * character.
 */
package com.obtavan.jinzaizhijianwaimai.util;

import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Pattern;

/**
 * 输入校验。isPhoneNum 和 inNotNull 不通过时自己弹出提示。
 */
public class ValidateUtil {

    /**
     * Eleven digits: a 1, then 3–9, then nine more. E.g. 13812345678 passes, while 12812345678 and
     * ten-digit numbers fail.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9][0-9]{9}$");

    /**
     * 手机号校验：为空提示"请输入手机号"，格式不对提示"请输入正确的手机号"。
     */
    public static boolean isPhoneNum(EditText editText) {
        // Trimmed first, so leading or trailing spaces neither count as input nor break the
        // pattern.
        String phone = editText.getText().toString().trim();
        if (phone.length() == 0) {
            Toast.makeText(editText.getContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!PHONE.matcher(phone).matches()) {
            Toast.makeText(editText.getContext(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 非空校验：为空时提示"<名称>不能为空"。
     */
    public static boolean inNotNull(EditText editText, String name) {
        if (editText.getText().toString().trim().length() == 0) {
            Toast.makeText(editText.getContext(), name + "不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 是否含有特殊符号（字母、数字、汉字和空白以外的字符）。
     *
     * @return true 表示含有非法字符
     */
    public static boolean checkAccountMark(String text) {
        int i = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            // Letters and digits include Chinese characters and full-width digits by Unicode
            // category, so only punctuation, symbols and the like report true. An empty string
            // reports false.
            if (!Character.isLetterOrDigit(cp) && !Character.isWhitespace(cp)) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }

    /**
     * 是否含有表情符号
     */
    public static boolean containsEmoji(String text) {
        int i = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            if (isEmoji(cp)) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }

    private static boolean isEmoji(int cp) {
        // Values above 0xFFFF, such as the 0x1F000–0x1FAFF block, reach this check only because
        // callers step by code point. A lone variation selector, joiner or arrow character also
        // counts as a hit.
        return (cp >= 0x1F000 && cp <= 0x1FAFF)   // 表情、符号、图形
                || (cp >= 0x2600 && cp <= 0x27BF) // 杂项符号、装饰符号
                || (cp >= 0x2B00 && cp <= 0x2BFF) // 箭头、星形等
                || (cp >= 0xFE00 && cp <= 0xFE0F) // 变体选择符
                || cp == 0x200D || cp == 0x20E3   // 连接符、键帽
                || cp == 0x00A9 || cp == 0x00AE || cp == 0x203C || cp == 0x2049
                || cp == 0x2122 || cp == 0x2139
                || (cp >= 0x2190 && cp <= 0x21FF)
                || (cp >= 0x231A && cp <= 0x23FF)
                || (cp >= 0x25A0 && cp <= 0x25FF)
                || cp == 0x3030 || cp == 0x303D || cp == 0x3297 || cp == 0x3299;
    }
}
