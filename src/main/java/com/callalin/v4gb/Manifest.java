/*
 * Exposes the app's C2D_MESSAGE permission name as a compile-time constant.
 */
package com.callalin.v4gb;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.callalin.v4gb.permission.C2D_MESSAGE";
    }
}
