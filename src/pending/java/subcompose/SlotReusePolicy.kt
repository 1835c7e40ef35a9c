/*
 * Declares a slot reuse policy contract and a mutable collection wrapper around a scatter set of
 * slot ids. The wrapper forwards add, remove, retain, contains, clear, size and iteration to the
 * set, while addAll and removeIf throw UnsupportedOperationException. Implementations receive that
 * wrapper through addSlot and compare single slot keys through areEquivalent.
 */
package subcompose

import androidx.collection.k0_2
import androidx.collection.u0
import java.util.function.Predicate

/**
 * SlotReusePolicy determining the rules of what can be considered equal between composition slots.
 */
interface SlotReusePolicy {
    /** Collection of slot ids backed by a scatter set. */
    class ReadOnlyScatterSet(private val set: k0_2 = u0.a()) :
        MutableCollection<Any?> {
        /**
         * Returns the set's own result unchanged, and add passes it on to callers.
         */
        fun addItem(item: Any?): Boolean {
            return set.g(item)
        }

        override fun add(element: Any?): Boolean {
            return addItem(element)
        }

        /**
         * Bulk adds must go element by element through add or addItem.
         */
        override fun addAll(elements: Collection<Any?>): Boolean {
            throw UnsupportedOperationException("Operation is not supported for read-only collection")
        }

        override fun clear() {
            set.k()
        }

        override fun iterator(): MutableIterator<Any?> {
            return set.j().iterator()
        }

        override fun remove(element: Any?): Boolean {
            return set.x(element)
        }

        override fun removeAll(elements: Collection<Any?>): Boolean {
            return set.x(elements)
        }

        override fun removeIf(predicate: Predicate<in Any?>): Boolean {
            throw UnsupportedOperationException("Operation is not supported for read-only collection")
        }

        override fun retainAll(elements: Collection<Any?>): Boolean {
            return set.B(elements)
        }
        override fun contains(element: Any?): Boolean {
            return set.a(element)
        }

        override fun containsAll(elements: Collection<Any?>): Boolean {
            // The loop stops at the first element missing from the set, and an empty collection
            // yields true.
            elements.forEach {
                if (!set.a(it)) return false
            }
            return true
        }

        fun getSet(): k0_2 {
            return set
        }

        fun count(): Int {
            return set.c()
        }
        /**
         * Calls count() on every read, so no value is cached.
         */
        override val size: Int
            get() = count()

        override fun isEmpty(): Boolean {
            return set.d()
        }
    }

    /**
     * Implementations can reach the underlying set through getSet on the wrapper.
     */
    fun addSlot(slot: ReadOnlyScatterSet): Unit

    /** Checks whether two slot keys are equivalent. */
    fun areEquivalent(slot: Any?, slot2: Any?): Boolean
}
