/*
 * A UiEvent whose reset method just calls the inherited performReset.
 */
package res;

public final class ResetAction extends UiEvent {
    public final void reset() {
        performReset();
    }
}
