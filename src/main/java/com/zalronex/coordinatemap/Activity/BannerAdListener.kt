/*
 * Mirrors banner ad callbacks into Compose state: receiving an ad sets adLoaded true, no ad clears
 * it, and exposure, click and leave events change nothing.
 */
package com.zalronex.coordinatemap.Activity

import androidx.compose.runtime.MutableState
import com.qq.e.ads.banner2.UnifiedBannerADListener
import com.qq.e.comm.util.AdError

class BannerAdListener(
    private val adLoaded: MutableState<Boolean>,
    private val adClosed: MutableState<Boolean>,
) : UnifiedBannerADListener {
    override fun onNoAD(adError: AdError) { adLoaded.value = false }
    override fun onADReceive() { adLoaded.value = true }
    override fun onADExposure() {}
    /**
     * Closing also raises adClosed, which this listener never resets.
     */
    override fun onADClosed() { adLoaded.value = false; adClosed.value = true }
    override fun onADClicked() {}
    override fun onADLeftApplication() {}
}
