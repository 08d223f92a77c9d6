/*
 * Holds the name of the app's custom push-message permission as a constant.
 */
package com.zenbetra.integralwall;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.zenbetra.integralwall.permission.JPUSH_MESSAGE";
    }
}
