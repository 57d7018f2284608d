package com.obtavan.jinzaizhijianwaimai.util;

/**
 * 图片工具。
 * The only caller is the order-tracking map screen, which calls {@link #init()} before it
 * inflates its layout. That screen decodes its marker pictures itself with BitmapFactory, so
 * nothing has to be prepared here.
 */
public class BitmapUtil {

    /**
     * 初始化（地图页面创建时调用；没有需要预先准备的内容）
     */
    public static void init() {
    }
}
