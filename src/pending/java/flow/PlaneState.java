/*
 * Wraps one Plane as a MathUtils event, read back through getPlane.
 */
package flow;

public final class PlaneState implements MathUtils {

    private final Plane plane;

    public PlaneState(Plane plane) {
        this.plane = plane;
    }

    public final Plane getPlane() {
        return this.plane;
    }
}
