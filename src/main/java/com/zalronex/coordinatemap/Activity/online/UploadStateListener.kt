/*
 * Implements the COS transfer state callback with an empty handler, so every state change is
 * ignored.
 */
package com.zalronex.coordinatemap.Activity.online

import com.tencent.cos.xml.transfer.TransferState
import com.tencent.cos.xml.transfer.TransferStateListener

/**
 * 传输状态监听器：不处理状态变化。
 */
class UploadStateListener : TransferStateListener {
    override fun onStateChanged(state: TransferState) {
    }
}
