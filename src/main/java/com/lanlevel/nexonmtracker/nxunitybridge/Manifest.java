/*
 * Holds the C2D_MESSAGE permission name as a constant inside a nested permission class.
 */
package com.lanlevel.nexonmtracker.nxunitybridge;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.lanlevel.stateofchaos.permission.C2D_MESSAGE";
    }
}
