/*
 * Growable array list of objects: elements holds the items in slots 0 to count-1, and any further
 * slots are spare capacity. Adding goes through insert, which grows the array with ensureCapacity
 * before shifting later items right. Lookups go through indexOf, which compares with equals, or by
 * identity when searching for null.
 */
package app.collections;

public class ObjectArrayList {
    protected Object[] elements;

    protected int count;

    public ObjectArrayList() {
        count = 0;
        // Starts with room for two items, so the third add doubles the array to four.
        elements = new Object[2];
    }

    public ObjectArrayList(int capacity) {
        elements = null;
        count = 0;
        // A zero capacity is allowed: the first insert asks for 1, doubling 0 gives 0, so the new
        // size becomes exactly 1.
        elements = new Object[capacity];
    }

    private int indexOf(Object obj, int fromIndex, boolean isForward) {
        // Out-of-range starts, including any start on an empty list, return -1 rather than
        // throwing; a backward search must therefore start at count-1 or lower.
        if (fromIndex < 0 || fromIndex >= count) {
            return -1;
        }

        if (isForward) {
            // 正向遍历：从小索引向大索引
            if (obj == null) {
                for (int i = fromIndex; i < count; i++) {
                    if (elements[i] == null) return i;
                }
            } else {
                for (int i = fromIndex; i < count; i++) {
                    if (obj.equals(elements[i])) return i;
                }
            }
        } else {
            // 反向遍历：从大索引向小索引
            if (obj == null) {
                for (int i = fromIndex; i >= 0; i--) {
                    if (elements[i] == null) return i;
                }
            } else {
                for (int i = fromIndex; i >= 0; i--) {
                    if (obj.equals(elements[i])) return i;
                }
            }
        }
        return -1;
    }

    public void add(Object obj) {
        insert(obj, count);
    }

    public boolean contains(Object obj) {
        return indexOf(obj, 0, true) >= 0;
    }

    public void ensureCapacity(int minCapacity) {
        if (minCapacity > elements.length) {
            int oldSize = elements.length;
            // Growth doubles the current length but never falls short of the request: a length of
            // 4 with minCapacity 5 becomes 8.
            int newSize = oldSize * 2;
            if (newSize < minCapacity) {
                newSize = minCapacity;
            }
            Object[] tempArray = new Object[newSize];
            for (int i = 0; i < count; i++) {
                tempArray[i] = elements[i];
            }
            elements = tempArray;
        }
    }

    public Object get(int index) {
        if (index < 0 || index >= count) {
            throw new IllegalArgumentException("required: (index >= 0 && index < size) but: (index = " + index + ", size = " + count + ")");
        }
        return elements[index];
    }

    public int capacity() {
        return elements.length;
    }

    public int size() {
        return count;
    }

    public void insert(Object obj, int index) {
        if (index < 0 || index > count) {
            throw new IllegalArgumentException("required: (index >= 0 && index <= size) but: (index = " + index + ", size = " + count + ")");
        }
        ensureCapacity(count + 1);
// 将index后的元素向后移动
        for (int i = count; i > index; i--) {
            elements[i] = elements[i - 1];
        }
        elements[index] = obj;
        count++;
    }

}
