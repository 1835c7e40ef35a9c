/*
 * Switches an AMap between numbered layer types. Each change removes the current tile overlays,
 * sets the base map type and custom style, and for types above 1 adds that type's tile overlays
 * after 180 ms on a main-looper handler. A request counter and the stored pending Runnable
 * together ensure that only the latest updateLayer call adds overlays, while clearOverlays drops
 * the overlays and any queued addition.
 */
package com.zalronex.coordinatemap.Activity.camera

import android.os.Handler
import android.os.Looper
import com.amap.api.maps.AMap
import com.amap.api.maps.model.CustomMapStyleOptions
import com.amap.api.maps.model.TileOverlay
import com.zalronex.coordinatemap.Activity.data
import java.io.File
import app.tiles.TileOverlays
import app.tiles.TileOverlays2
import app.tiles.UrlChecker
import app.map.util.AssetUtils

internal class MapController(
    private val aMap: AMap,
    private val styleOptions: CustomMapStyleOptions
) {
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Overlays currently on the map: two-layer types fill both fields, single-layer types fill
     * only primaryOverlay.
     */
    private var primaryOverlay: TileOverlay? = null
    private var secondaryOverlay: TileOverlay? = null
    /**
     * Incremented on each updateLayer call; a delayed Runnable captures the value it saw and acts
     * only if no later call has changed it.
     */
    private var requestToken = 0
    private var pendingApply: Runnable? = null

    /**
     * Leaves requestToken, map type and style unchanged; removing the pending Runnable is enough
     * to stop a queued addition.
     */
    fun clearOverlays() {
        cancelPendingApply()
        removeOverlay(primaryOverlay)
        primaryOverlay = null
        removeOverlay(secondaryOverlay)
        secondaryOverlay = null
    }

    fun updateLayer(type: Int) {
        // Example: calling with type 3 and then type 5 within 180 ms removes the first Runnable
        // and bumps the token, so only type 5's overlays are added.
        val token = ++requestToken
        cancelPendingApply()
        removeOverlay(primaryOverlay)
        primaryOverlay = null
        removeOverlay(secondaryOverlay)
        secondaryOverlay = null
        applyMapType(type)
        // Types 1 and below only get the base map type and style, with no overlays and nothing
        // queued.
        if (type <= 1) return
        // Overlays are added after a short delay; a newer request makes this one a no-op
        pendingApply = object : Runnable {
            override fun run() {
                if (token != requestToken) return

                // The map type and style are applied a second time when the delayed work runs,
                // just before the overlays are added.
                applyMapType(type)
                addTileOverlays(type)
                pendingApply = null
            }
        }.also { runnable ->
            handler.postDelayed(runnable, 180L)
        }
    }

    private fun applyMapType(type: Int) {
        // The custom style is only enabled for the tile-overlay types above 1
        val isSatellite = type > 1
        // Type 1 sets AMap map type 2; every other type, including 0 and the overlay types, sets
        // 1.
        aMap.mapType = if (type == 1) 2 else 1
        styleOptions.setEnable(isSatellite)
        if (isSatellite) {
            applyStyleAssets()
        }
        aMap.setCustomMapStyle(styleOptions)
    }

    private fun applyStyleAssets() {
        // Only the Asset directory's existence is checked, not the two files inside it; when
        // BASE_PATH is null or the directory is missing, the style bytes are read through
        // AssetUtils using data.getContext().
        val assetRoot = data.BASE_PATH?.let { File(it, "Asset") }
        val style1 = assetRoot?.takeIf { it.exists() }?.let { File(it, "style.data") }?.absolutePath
        val style2 =
            assetRoot?.takeIf { it.exists() }?.let { File(it, "style_extra.data") }?.absolutePath
        if (style1 != null && style1.isNotBlank() && style2 != null && style2.isNotBlank()) {
            styleOptions.styleDataPath = style1
            styleOptions.styleExtraPath = style2
            return
        }
        val context = data.getContext()
        styleOptions.styleData = AssetUtils.readAssetBytes(context, "style.data")
        styleOptions.styleExtraData = AssetUtils.readAssetBytes(context, "style_extra.data")
    }

    private fun addTileOverlays(type: Int) {
        // Types outside 2–6 add nothing. For types 3 and 4, the lower options go into
        // secondaryOverlay and are added before the upper options in primaryOverlay.
        when (type) {
            2 -> {
                primaryOverlay = aMap.addTileOverlay(TileOverlays.optionsForType2())
            }
            3 -> {
                secondaryOverlay = aMap.addTileOverlay(TileOverlays.lowerOptionsForType3())
                primaryOverlay = aMap.addTileOverlay(TileOverlays.upperOptionsForType3())
            }
            4 -> {
                secondaryOverlay = aMap.addTileOverlay(TileOverlays.lowerOptionsForType4())
                primaryOverlay = aMap.addTileOverlay(TileOverlays.upperOptionsForType4())
            }
            5 -> {
                primaryOverlay = aMap.addTileOverlay(TileOverlays.optionsForType5())
            }
            6 -> {
                // Two reachability checks start on new threads and are not awaited; the overlay is
                // added right away whatever they find.
                val satelliteUrl = TileOverlays.getSatelliteUrlPattern()
                fetchUrlAsync(satelliteUrl)
                fetchUrlAsync(
                    "https://mt2.google.com/vt/lyrs=y,traffic&x=%d&y=%d&z=%d&s=Galil&scale=2"
                )
                primaryOverlay = aMap.addTileOverlay(TileOverlays2.optionsForType6())
            }
        }
    }

    private fun cancelPendingApply() {
        pendingApply?.let {
            handler.removeCallbacks(it)
            pendingApply = null
        }
    }

    /**
     * Null is ignored, so this can be called on fields that were never set; a non-null overlay is
     * removed, its tile cache cleared and it is hidden.
     */
    private fun removeOverlay(overlay: TileOverlay?) {
        if (overlay == null) return
        overlay.remove()
        overlay.clearTileCache()
        overlay.isVisible = false
    }

    private fun fetchUrlAsync(urlString: String) {
        // Each call starts a new thread so that UrlChecker runs off the main thread, and nothing
        // is returned to the caller.
        Thread { fetchUrl(urlString) }.start()
    }

    private fun fetchUrl(urlString: String) {
        UrlChecker.isUrlReachable(urlString)
    }
}
