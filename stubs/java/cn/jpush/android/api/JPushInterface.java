/* Stand-in for the JPush SDK's JPushInterface (not served by any registry): push is not rebuilt;
   the alias is only kept in memory (readable with getAlias()), nothing is sent. */
package cn.jpush.android.api;

import android.content.Context;

/**
 * Push registration: keeps the last alias set.
 */
public class JPushInterface {

    private static volatile String alias;

    private JPushInterface() {
    }

    /** Binds this device to {@code alias} (kept in memory only). */
    public static void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
    }

    /** The alias last set, or null when none was set. */
    public static String getAlias() {
        return alias;
    }
}
