/*
 * Wraps one Point as a MathUtils event, read back through getPoint.
 */
package flow;

public final class PointState implements MathUtils {

    private final Point point;

    public PointState(Point point) {
        this.point = point;
    }

    public final Point getPoint() {
        return this.point;
    }
}
