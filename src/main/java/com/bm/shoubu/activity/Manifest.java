/*
 * Holds the app's custom JPush message permission name as a constant string.
 */
package com.bm.shoubu.activity;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.bm.shoubu"
                +".activity.permission.JPUSH_MESSAGE";
    }
}
