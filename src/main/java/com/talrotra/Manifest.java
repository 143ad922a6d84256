/*
 * Declares the app-specific permission name as a constant nested under Manifest.permission.
 */
package com.talrotra;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.talrotra.permission.JPUSH_MESSAGE";
    }
}
