package com.obtavan.jinzaizhijianwaimai.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * 金额输入过滤器：只允许数字和一个小数点，小数点后最多两位，整数部分不能以多余的 0 开头。
 * A leading "." becomes "0.". Deleting is always allowed. There is no upper limit here: the
 * withdrawal screens check the 20000 limit themselves and show their own message.
 */
public class CashierInputFilter implements InputFilter {

    /** 合法的（可能尚未输完的）金额，例如 "0"、"12"、"12."、"12.3"、"12.34" */
    private static final Pattern MONEY = Pattern.compile("^(0|[1-9][0-9]*)(\\.[0-9]{0,2})?$");

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (start == end) {
            // 删除
            return null;
        }
        String inserted = source.subSequence(start, end).toString();
        String result = dest.subSequence(0, dstart) + inserted + dest.subSequence(dend, dest.length());
        if (MONEY.matcher(result).matches()) {
            return null;
        }
        if (dstart == 0 && result.startsWith(".") && MONEY.matcher("0" + result).matches()) {
            return "0" + inserted;
        }
        // 拒绝输入，保留原有内容
        return dest.subSequence(dstart, dend);
    }
}
