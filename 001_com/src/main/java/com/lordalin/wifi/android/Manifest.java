/*
 * Holds custom permission names as string constants in a nested permission class, so code can
 * refer to them without repeating the literal strings.
 */
package com.lordalin.wifi.android;

public final class Manifest {
    public static final class permission {
        /**
         * AndroidMainifest permission of MAPS_RECEIVE
         */
        public static final String MAPS_RECEIVE = "com.tel.wifi.android.permission.MAPS_RECEIVE";
        /**
         * AndroidManifest permission of C2D_MESSAGE
         */
        public static final String C2D_MESSAGE = "com.tel.wifi.android.permission.C2D_MESSAGE";
    }
}
