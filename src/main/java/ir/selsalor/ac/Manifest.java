/*
 * Declares the app's custom C2D_MESSAGE permission name as a constant.
 */
package ir.selsalor.ac;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="ir.selsalor.ac.permission.C2D_MESSAGE";
    }
}
