/*
 * Holds one custom permission name for this package as a string constant.
 */
package com.alsalin.superwar.AnySDK;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.alsalin.superwar.AnySDK.permission.JPUSH_MESSAGE";
    }
}
