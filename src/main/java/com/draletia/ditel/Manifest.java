package com.draletia.ditel;

/**
 * Permission name constants; C2D_MESSAGE carries the application id com.draletia.tiwe as its prefix.
 */
public final class Manifest {
    public Manifest() {
    }

    public static final class permission {
        public static final String C2D_MESSAGE = "com.draletia.tiwe.permission.C2D_MESSAGE";
        public static final String DEVICE_POWER = "android.permission.DEVICE_POWER";

        public permission() {
        }
    }
}
