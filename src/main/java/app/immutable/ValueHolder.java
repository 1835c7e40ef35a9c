/*
 * A mutable box that holds one object, which can be read and replaced through its getter and
 * setter.
 */
package app.immutable;

public final class ValueHolder {
    private Object value;

    public ValueHolder(Object value) {
        super();
        this.value = value;
    }

    public final Object getValue() {
        return this.value;
    }

    public final void setValue(Object value) {
        this.value = value;
    }
}
