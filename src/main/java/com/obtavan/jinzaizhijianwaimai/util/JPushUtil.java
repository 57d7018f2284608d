package com.obtavan.jinzaizhijianwaimai.util;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送：把本设备绑定到别名（登录后 "user_用户id"，退出后 "user_0"）。
 */
public class JPushUtil {

    private static int sequence;

    /**
     * 设置推送别名。
     *
     * @param alias 别名
     * @param isSet 调用方都传 true：设置别名
     */
    public static void setAlias(Context context, String alias, boolean isSet) {
        JPushInterface.setAlias(context, ++sequence, alias);
    }
}
