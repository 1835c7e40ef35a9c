/*
 * Keeps the nodes registered with this requester: each node adds and removes itself, a visits them
 * in insertion order, and a does nothing when the vector is empty.
 */
package app.bringintoview

import androidx.compose.runtime.collection.mutableVectorOf
import app.task.b_2
import geometry.rect.g_2

/**
 * BringIntoViewRequester 的实现。
 */
internal class BringIntoViewRequesterImpl : BringIntoViewRequester {

    val nodes = mutableVectorOf<BringIntoViewRequesterNode>()

    // 依次让每个已附着的节点把给定区域带入可见范围
    override suspend fun a(localRect: g_2?) {
        nodes.forEach { b_2.a(it) { localRect } }
    }
}
