/*
 * Declares the string name of this package's JPUSH_MESSAGE custom permission.
 */
package com.obtavan.jinzaizhijianwaimai;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.obtavan.jinzaizhijianwaimai.permission.JPUSH_MESSAGE";
    }
}
