/*
 * Permission name constants: a location-service permission and a push-message permission scoped to
 * this package.
 */
package com.qualador.shell.qualador;

public final class Manifest {
    public static final class permission {
        /**
         * 访问GPS权限
         */
        public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";

        public static final String JPUSH_MESSAGE = "com.qualador.shell.qualador.permission.JPUSH_MESSAGE";
    }
}
