/*
 * Exposes the C2D_MESSAGE permission name as a string constant for code.
 */
package belbenor.thermalcam;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "belbenor.thermalcam.permission.C2D_MESSAGE";
    }

}
