/*
 * Adds itself to its requester's nodes when that requester is a BringIntoViewRequesterImpl, and
 * removes itself in m2 or before switching requesters. Requesters of any other type are stored
 * here but not tracked.
 */
package app.bringintoview

import z2.m_2

/**
 * @bringIntoViewRequester 修饰符的 Modifier.Node 实现。
 */
internal class BringIntoViewRequesterNode(
    private var requester: BringIntoViewRequester
) : m_2.c_2() {

    private val autoInvalidate = false

    override fun g2(): Boolean = autoInvalidate

    override fun l2() {
        setRequester(requester)
    }

    override fun m2() {
        detachFromRequester()
    }

    private fun detachFromRequester() {
        (requester as? BringIntoViewRequesterImpl)?.nodes?.remove(this)
    }

    /**
     * Removing before adding means a call with the same requester, as l2 makes, leaves one entry
     * rather than a duplicate.
     */
    fun setRequester(requester: BringIntoViewRequester) {
        detachFromRequester()
        if (requester is BringIntoViewRequesterImpl) {
            requester.nodes.add(this)
        }
        this.requester = requester
    }
}
