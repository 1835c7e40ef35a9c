/*
 * Node element that creates a MeasureNode holding a measure block and, on update, gives an
 * existing node the current block.
 */
package subcompose

import x3.NodeElement

internal class MeasureElement(private val measureBlock: (Any?, Any?, Any?) -> Any?) : NodeElement<MeasureNode>() {
    override fun update(node: MeasureNode) {
        node.setMeasureBlock(measureBlock)
    }
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is MeasureElement) {
            return false
        }
        // Equality is by identity, so a newly created lambda always counts as a change.
        return measureBlock === other.measureBlock
    }
    override fun hashCode(): Int {
        return measureBlock.hashCode()
    }
    override fun create(): MeasureNode {
        return MeasureNode(measureBlock)
    }
}
