/*
 * Creates a BringIntoViewRequesterNode for its requester and, on update, points an existing node
 * at the requester instead. Equality and hash depend only on the requester, so two elements that
 * hold the same requester compare equal.
 */
package app.bringintoview

import x3.x0_2

/**
 * Modifier.Element 实现，将 BringIntoViewRequester 附着到布局节点上。
 */
private class BringIntoViewRequesterElement(
    private val requester: BringIntoViewRequester
) : x0_2<BringIntoViewRequesterNode>() {

    override fun i(): BringIntoViewRequesterNode {
        return BringIntoViewRequesterNode(requester)
    }

    override fun update(node: BringIntoViewRequesterNode) {
        node.setRequester(requester)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is BringIntoViewRequesterElement && requester == other.requester
    }

    override fun hashCode(): Int = requester.hashCode()
}
