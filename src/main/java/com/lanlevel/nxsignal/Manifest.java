/*
 * Exposes the same C2D_MESSAGE permission name as a constant under this package.
 */
package com.lanlevel.nxsignal;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.lanlevel.stateofchaos.permission.C2D_MESSAGE";
    }
}
