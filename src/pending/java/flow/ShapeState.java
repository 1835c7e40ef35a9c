/*
 * Wraps one Shape as a MathUtils event, read back through getShape.
 */
package flow;

public final class ShapeState implements MathUtils {

    private final Shape shape;

    public ShapeState(Shape shape) {
        this.shape = shape;
    }

    public final Shape getShape() {
        return this.shape;
    }
}
