/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package com.brinoza.preciosclaros;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.brinoza.preciosclaros.permission.C2D_MESSAGE";
    }
}
