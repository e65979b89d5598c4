/*
 * Holds permission names as compile-time string constants in a nested permission class, so code
 * can refer to Manifest.permission.X instead of repeating the literal text.
 */
package com.quadania.bobbeta;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.quadania.bobbeta.permission.C2D_MESSAGE";
        public static final String MESSAGE = "com.quadania.bobbeta.push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.quadania.bobbeta.permission.MIPUSH_RECEIVE";
        public static final String bobbeta = "getui.permission.GetuiService.com.quadania.bobbeta";
        public static final String subao = "com.subao.permission.USE_SDK.com.quadania.bobbeta.subao";
    }
}
