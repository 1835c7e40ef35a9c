package subcompose

import k2.Composer
import k2.ParentComposition
import k2.ReusableSlot
import x3.LayoutNode

/**
 * State object that attaches to a layout node through [attachAction] and passes slot content on
 * to that node's [SubcomposeNode].
 */
class SubcomposeState constructor(private val slotReusePolicy: SlotReusePolicy) {
    /** The node's subcompose node, set once this state is attached. */
    private var subcomposeNode: SubcomposeNode? = null

    /**
     * Reuses the subcompose node already stored on the layout node, so every state attached to
     * that node shares one node. Validation and this state's policy are applied on every attach,
     * even when the node was created earlier with another policy.
     */
    internal val attachAction:
        Function2<
            @ParameterName(name = "node") LayoutNode,
            @ParameterName(name = "state") SubcomposeState,
            Unit
        > =
        { layoutNode: LayoutNode, _: SubcomposeState ->
            // Reuse the subcompose node already held by the layout node, or create one for it.
            val node =
                layoutNode.subcomposeNode
                    ?: SubcomposeNode(layoutNode, slotReusePolicy).also {
                        // Stored on the layout node so that a later attach finds and reuses it.
                        layoutNode.subcomposeNode = it
                    }
            subcomposeNode = node
            requireNode().validateState()
            requireNode().setSlotReusePolicy(slotReusePolicy)
        }

    /**
     * The parent composition is passed on each time this runs. It throws if the state has not been
     * attached yet.
     */
    internal val measureAction: Function2<LayoutNode, ParentComposition, Unit> =
        { node: LayoutNode, composition: ParentComposition ->
            requireNode().setParentComposition(composition)
        }

    /**
     * Builds a new measure policy from the given content on every call.
     */
    internal val composeAction: Function2<LayoutNode, Function2<Composer, Int, Unit>, Unit> =
        { node: LayoutNode, composeIntoNode: Function2<Composer, Int, Unit> ->
            node.setMeasurePolicy(requireNode().createMeasurePolicy(composeIntoNode))
        }

    /**
     * Uses DefaultSlotReusePolicy when no policy is given.
     */
    constructor() : this(DefaultSlotReusePolicy)

    /**
     * Every public operation goes through here. It throws IllegalArgumentException until
     * attachAction has run at least once.
     */
    private fun requireNode(): SubcomposeNode =
        subcomposeNode
            ?: throw IllegalArgumentException(
                "SubcomposeLayoutState is not attached to SubcomposeLayout",
            )

    /**
     * Subcomposes [content] for the slot keyed by `object`. Only valid while the state is attached
     * to a layout node.
     */
    fun subcompose(`object`: Any?, content: Function2<Composer, Int, Unit>): PrecomposeHandle {
        return requireNode().subcompose(`object`, content)
    }

    /**
     * The reference to the node is kept afterwards, so later calls still reach the same node.
     */
    fun dispose2() {
        requireNode().dispose()
    }

    /**
     * Precomposes [content] for the slot keyed by `object`. Only valid while the state is attached
     * to a layout node.
     */
    fun precompose(`object`: Any?, content: Function2<Composer, Int, Unit>): SlotHandle {
        return requireNode().precompose(`object`, content)
    }

    interface PrecomposeHandle {
        fun isComplete(): Boolean

        fun tryReuse(reusableSlot: ReusableSlot): Boolean

        /** Applies the precomposed content and returns a handle to its slot. */
        fun apply(): SlotHandle

        fun cancel()
    }

    /**
     * Only dispose must be implemented. The defaults report a count of 0, a default packed size,
     * and ignore binding and size updates.
     */
    interface SlotHandle {
        val count: Int
            get() = 0

        fun bindContent(`object`: Any?, content: (Any?) -> Any?): Unit {}

        fun getMeasuredSize(index: Int): Long {
            return t4.PackedSize.defaultValue
        }

        fun dispose(): Unit

        fun setItemSize(index: Int, size: Long): Unit {}
    }
}
