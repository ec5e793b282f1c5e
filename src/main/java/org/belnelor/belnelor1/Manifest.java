/*
 * Declares the app's own permission names as string constants for use in code.
 */
package org.belnelor.belnelor1;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "org.belnelor.belnelor1.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "org.belnelor.belnelor1.permission.MAPS_RECEIVE";
    }
}
