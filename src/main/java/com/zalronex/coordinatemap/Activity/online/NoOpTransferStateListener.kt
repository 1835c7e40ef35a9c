/*
 * A shared singleton listener that ignores every COS transfer state change.
 */
package com.zalronex.coordinatemap.Activity.online

import com.tencent.cos.xml.transfer.TransferState
import com.tencent.cos.xml.transfer.TransferStateListener

object NoOpTransferStateListener : TransferStateListener {
    override fun onStateChanged(state: TransferState) {}
}
