/* Stand-in for the Umeng share SDK (not served by any registry): the platforms the app names. */
package com.umeng.socialize.bean;

/**
 * Share and sign-in platforms.
 */
public enum SHARE_MEDIA {
    QQ,
    WEIXIN,
    WEIXIN_CIRCLE,
    SINA;

    /** The platform's name as users know it, e.g. "微信". */
    public String getName() {
        switch (this) {
            case QQ:
                return "QQ";
            case WEIXIN:
                return "微信";
            case WEIXIN_CIRCLE:
                return "微信朋友圈";
            default:
                return "新浪微博";
        }
    }
}
