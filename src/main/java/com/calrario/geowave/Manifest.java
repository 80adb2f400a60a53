/*
 * Exposes one permission name as a constant string for Java code.
 */
package com.calrario.geowave;

public final class Manifest {
    public static final class permission {
        /**
         * A compile-time constant, so callers get this value inlined when compiled.
         */
        public static final String C2D_MESSAGE="com.calrario.geowave.permission.C2D_MESSAGE";
    }
}
