/*
 * Builds a SemanticsNode for a LayoutNode from the first semantics modifier node found in its
 * modifier chain, and reads values off existing semantics nodes. Two integer keys come from the
 * node id shifted by fixed offsets, and the role comes from the unmerged configuration.
 * findRootNode scans the chain from head to tail and uses the aggregate kind masks to stop once no
 * later node can match.
 */
package app.nodes

import androidx.compose.runtime.collection.MutableVector
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.DelegatingNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.node.NodeChain
import androidx.compose.ui.node.NodeKind
import androidx.compose.ui.node.SemanticsModifierNode
import androidx.compose.ui.node.pop
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull

object NodeFactory {
    fun createNode(
        owner: LayoutNode,
        useOnBackInvokedCallback: Boolean,
    ): SemanticsNode {
        val delegatableNodes = owner.nodes

        // Throws NullPointerException when the chain holds no semantics modifier node, so owner
        // must carry one.
        val rootNode = findRootNode(delegatableNodes)!!

        return SemanticsNode(
            rootNode.node,
            useOnBackInvokedCallback,
            owner,
            owner.collapsedSemantics ?: SemanticsConfiguration()
        )
    }

    fun getHighPriority(key:SemanticsNode):Int
    {
        return computeHighPriority(key)
    }

    fun getLowPriority(key:SemanticsNode):Int
    {
        return computeLowPriority(key)
    }
    fun getTypedElement(key:SemanticsNode):Role?
    {
        return computeTypedElement(key)
    }


    private fun computeHighPriority(key:SemanticsNode):Int
    {
        // For id 5 this gives 2000000005. Ids above 147483647 overflow Int and wrap to negative
        // values.
        return  key.id + 2000000000
    }

    private fun computeTypedElement(key:SemanticsNode):Role?
    {
        return key.unmergedConfig.getOrNull(SemanticsProperties.Role)
    }
    private fun computeLowPriority(key:SemanticsNode):Int
    {
        // For id 5 this gives 1000000005, exactly 1000000000 below the high key for the same id.
        return  key.id + 1000000000
    }

    /**
     * Returns the first semantics node of the chain, walking from the head and searching
     * each matching node's delegates depth-first, or null if there is none.
     */
    private fun findRootNode(nodes: NodeChain): SemanticsModifierNode? {
        val nodeKindSet = NodeKind<SemanticsModifierNode>(8).mask
        val aggregateChildKindSet = nodes.aggregateChildKindSet
        val filterMask = aggregateChildKindSet and nodeKindSet

        // No node in the chain carries the semantics kind bit, so the walk is skipped entirely.
        if (filterMask == 0) return null

        var node: Modifier.Node? = nodes.head
        while (node != null) {
            if (node.kindSet and nodeKindSet != 0) {
                // A stack is only needed once a node has more than one matching delegate.
                var candidate: Modifier.Node? = node
                var stack: MutableVector<Modifier.Node>? = null
                while (candidate != null) {
                    if (candidate is SemanticsModifierNode) {
                        return candidate
                    }
                    if (candidate.kindSet and nodeKindSet != 0 && candidate is DelegatingNode) {
                        var count = 0
                        var delegateChild = candidate.delegate
                        while (delegateChild != null) {
                            if (delegateChild.kindSet and nodeKindSet != 0) {
                                count++
                                if (count == 1) {
                                    candidate = delegateChild
                                } else {
                                    if (stack == null) {
                                        stack = MutableVector(arrayOfNulls<Modifier.Node>(16), 0)
                                    }
                                    if (candidate != null) {
                                        // On a second match, the first match still held in
                                        // candidate moves to the stack so that both stay pending.
                                        stack.add(candidate)
                                        candidate = null
                                    }
                                    stack.add(delegateChild)
                                }
                            }
                            delegateChild = delegateChild.child
                        }
                        // With a single matching delegate, the walk descends into it directly
                        // without touching the stack.
                        if (count == 1) {
                            continue
                        }
                    }
                    // Takes the most recently pushed delegate; the inner loop ends once this
                    // yields null.
                    candidate = stack.pop()
                }
            }
            // Once a node's aggregate mask lacks the semantics kind bit, no node further down can
            // match, so the scan stops.
            if (node.aggregateChildKindSet and nodeKindSet == 0) break
            node = node.child
        }

        return null
    }
}
