/*
 * Stack whose push and pop both act on the deque's head.
 */
package app.collections;

public class LinkedStack extends LinkedDeque {
    public Object pop() {
        return removeFirst();
    }

    public void push(Object x) {
        addFirst(x);
    }
}
