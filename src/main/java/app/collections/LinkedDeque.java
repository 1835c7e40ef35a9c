package app.collections;

/**
 * Doubly linked base for stacks and queues. head and tail are both null exactly when count is 0,
 * and count must equal the number of nodes reachable from head.
 */
public abstract class LinkedDeque {
    /**
     * The head of this deque.
     */
    protected Node head = null;

    /**
     * The tail of this deque.
     */
    protected Node tail = null;

    /**
     * The number of nodes in this deque.
     */
    protected int count = 0;

    /**
     * Insert the specified object as the first element of this deque.
     *
     * <pre>
     *    deque.addFirst(x) == deque.insertBefore(deque.head, x)
     * </pre>
     *
     * @param x object to be inserted
     */
    public void addFirst(Object x) {
        // On an empty deque head is null; insertBefore ignores its node argument when count is 0.
        insertBefore(head, x);
    }

    /**
     * Insert the specified object as the last element of this deque.
     *
     * <pre>
     *    deque.addLast(x) == deque.insertAfter(deque.tail, x)
     * </pre>
     *
     * @param x object to be inserted
     */
    public void addLast(Object x) {
        // On an empty deque tail is null; insertAfter ignores its node argument when count is 0.
        insertAfter(tail, x);
    }

    /**
     * Returns a new node to be inserted. Sub classes
     * may override this to return a Node subclass.
     *
     * @param value value to be stored in the node.
     * @return the newly created Node
     */
    protected Node newNode(Object value) {
        return new Node(this, value);
    }

    /**
     * Insert new node after the specified existing node.
     */
    protected void insertAfter(Node node, Object value) {
        // Create and initialize the new node
        Node x = newNode(value);

        // Add x into the list
        if (count == 0) {
            // First in list
            head = x;
            // A single node is both ends; its links stay null.
            tail = x;
        }
        else if (node == tail) {
            // Insert after tail of non empty list
            x.prev = tail;
            // Link the new node to the old tail before moving tail, or the old tail is lost.
            tail.next = x;
            tail = x;
        }
        else {
            // Insert x between node and its successor
            Node tmp = node.next;
            // node must be a non-null node of this deque with a successor; owner is not consulted
            // here.
            tmp.prev = x;
            x.next = tmp;
            node.next = x;
            x.prev = node;
        }

        // Adjust list bookkeeping fields
        count++;
    }

    /**
     * Insert new node before the specified existing node.
     */
    protected void insertBefore(Node node, Object value) {
        // Create and initialize the new node
        Node x = newNode(value);

        // Add x into the list
        if (count == 0) {
            // First in list
            head = x;
            tail = x;
        }
        else if (node == head) {
            // Insert before head of non empty list
            x.next = head;
            // Link the new node to the old head before moving head, or the old head is lost.
            head.prev = x;
            head = x;
        }
        else {
            // Insert x between node and its predecessor
            Node tmp = node.prev;
            // node must be a non-null node of this deque with a predecessor; owner is not
            // consulted here.
            tmp.next = x;
            x.prev = tmp;
            node.prev = x;
            x.next = node;
        }

        // Adjust list bookkeeping fields
        count++;
    }

    /**
     * Returns true if this deque contains no elements.
     *
     * @return true if this deque contains no elements
     */
    public boolean isEmpty() {
        return (count == 0);
    }

    /**
     * Retrieves and removes the first element of this deque.
     *
     * <pre>
     *    deque.removeFirst() == deque.removeNode(deque.head)
     * </pre>
     *
     * @return the first element of this deque or null if empty.
     */
    public Object removeFirst() {
        return removeNode(head);
    }

    /**
     * Node removal service. ALL node removals use this utility.
     */
    protected Object removeNode(Node node) {
        // Quit now if deque is empty
        if (count == 0) {
            // Check count before reading node: removeFirst and removeLast pass a null head or tail
            // on an empty deque. A stored null value returns null just like an empty deque.
            return null;
        }

        // Remember the value being removed
        Object y = node.value;

        // Remove node from list
        if (node == head) {
            // Remove from head of list
            head = head.next;
            // Removing the only node must clear tail too, so that both ends stay null together.
            if (head == null) {
                tail = null;
            }
            else {
                head.prev = null;
            }
        }
        else if (node == tail) {
            // Remove from tail of list
            tail = tail.prev;
            // tail.prev is non-null here because node is not head, so at least one other node
            // remains.
            tail.next = null;
        }
        else {
            // A middle node has both neighbours. The removed node keeps its own prev and next
            // links; only owner is cleared below.
            node.prev.next = node.next;
            node.next.prev = node.prev;
        }

        // Detach the node from its owner
        node.owner = null;

        // Adjust list bookkeeping fields
        count--;

        // Return removed object
        return y;
    }

    /**
     * Retrieves and removes the last element of this deque.
     *
     * <pre>
     *    deque.removeLast() == deque.removeNode(deque.tail)
     * </pre>
     *
     * @return the last element of this deque or null if empty.
     */
    public Object removeLast() {
        return removeNode(tail);
    }

    /**
     * Returns the number of elements in this deque.
     *
     * @return the number of elements in this deque.
     */
    public int size() {
        return count;
    }

    /**
     * Returns the list in the order
     *
     * @return a human readable string. For a list with 3 entries
     * this may look like: "[a, b, c]".
     */
    public String toString() {
        // Reserves six characters per element as a first guess; for 3 entries that is 18. The
        // buffer grows if values print longer.
        StringBuffer buf = new StringBuffer(count * 6);
        boolean first = true;
        buf.append("[");
        // Walks from head to tail, so output runs first to last.
        for (Node x = head; x != null; x = x.next) {
            if (first) {
                first = false;
                buf.append(x.value);
            }
            else {
                buf.append(", ");
                buf.append(x.value);
            }
        }
        buf.append("]");
        return buf.toString();
    }

    /**
     * A node of the deque.
     * <p>
     * The first node in the list has a null <code>prev</code> link,
     * the last node a null <code>next</code> link.
     */
    public static class Node {
        /**
         * List to which this node belongs.
         */
        protected LinkedDeque owner;

        /**
         * Pointer to next node on list.
         */
        protected Node next = null;

        /**
         * Pointer to previous node on list.
         */
        protected Node prev = null;

        /**
         * value stored in <code>this</code> node.
         */
        protected Object value;

        /**
         * Create an unattached node.
         *
         * @param v value to be stored at this node.
         */
        protected Node(LinkedDeque l, Object v) {
            // owner is set at creation, before the node is linked into any list.
            owner = l;
            value = v;
        }
    }
}
