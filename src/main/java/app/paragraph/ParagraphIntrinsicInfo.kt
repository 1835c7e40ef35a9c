/*
 * Holds a paragraph's intrinsics together with the start and end indices it covers, and gives the
 * holder value equality over all three fields, so two instances built from equal parts compare
 * equal and hash alike.
 */
package app.paragraph

import androidx.compose.ui.text.ParagraphIntrinsics

class ParagraphIntrinsicInfo(
    val intrinsics: ParagraphIntrinsics,
    val startIndex: Int,
    val endIndex: Int,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ParagraphIntrinsicInfo) return false
        return intrinsics == other.intrinsics &&
                startIndex == other.startIndex &&
                endIndex == other.endIndex
    }

    override fun hashCode(): Int {
        var result = intrinsics.hashCode()
        result = 31 * result + startIndex.hashCode()
        result = 31 * result + endIndex.hashCode()
        return result
    }

    override fun toString(): String {
        return "ParagraphIntrinsicInfo(intrinsics=$intrinsics, startIndex=$startIndex, endIndex=$endIndex)"
    }
}
