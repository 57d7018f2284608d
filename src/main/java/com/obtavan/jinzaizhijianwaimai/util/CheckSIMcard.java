package com.obtavan.jinzaizhijianwaimai.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * SIM 卡信息（来自 TelephonyManager）。
 * Reading the number or the subscriber id needs a phone permission the app may not hold (and the
 * subscriber id is refused to ordinary apps since Android 10); then the value is null.
 */
public class CheckSIMcard {

    private static TelephonyManager manager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * 本机号码（SIM 卡上记录的号码），取不到时为 null
     */
    public static String NowTelNum(Context context) {
        try {
            return manager(context).getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * IMSI，取不到时为 null
     */
    public static String getSubscriberId(Context context) {
        try {
            return manager(context).getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * 是否插有可用的 SIM 卡（有运营商）
     */
    public static boolean isTrueMobile(Context context) {
        TelephonyManager tm = manager(context);
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }
}
