/*
 * Keeps the map's base type, custom style and tile overlays in step with a chosen style number,
 * and stores that number with a derived coordinate value in SharedPreferences. The constructor
 * reads both saved values, and updateSettings writes them back with a blocking commit.
 * scheduleMapStyle is the main entry point: it drops current overlays and any queued work, applies
 * the base style at once, and for styles above 1 posts a delayed task on the main looper that
 * applies the style again and adds the overlays. A version counter makes any task queued by an
 * earlier call do nothing.
 */
package app.map;

import app.map.util.AssetUtils;
import app.tiles.TileOverlays;
import app.tiles.Alignment;
import app.tiles.UrlChecker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.TileOverlay;
import com.zalronex.coordinatemap.Activity.data;

import java.io.File;

public final class MapStyleController {

    /**
     * Immutable snapshot of the two stored settings, returned by getSettings.
     */
    public static final class MapSettings {
        public final int coordName;
        public final int mapStyle;

        public MapSettings(int coordName, int mapStyle) {
            this.coordName = coordName;
            this.mapStyle = mapStyle;
        }
    }

    /**
     * Result of updateSettings; changed is true only when the derived coordinate value differs
     * from the one held before the call.
     */
    public static final class CoordChange {
        public final int coordName;
        public final int mapStyle;
        public final boolean changed;

        public CoordChange(int coordName, int mapStyle, boolean changed) {
            this.coordName = coordName;
            this.mapStyle = mapStyle;
            this.changed = changed;
        }
    }

    private final AMap map;
    private final SharedPreferences prefs;
    /**
     * Bound to the main looper, so the delayed style task and the map calls it makes run on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One options object is reused by every applyMapStyle call, so style data set earlier stays on
     * it unless it is replaced.
     */
    private final CustomMapStyleOptions styleOptions = new CustomMapStyleOptions();

    private TileOverlay primaryOverlay;
    private TileOverlay secondaryOverlay;
    private Runnable pendingRunnable;
    private int mapStyle;
    private int coordName;
    /**
     * Incremented by each scheduleMapStyle call; a queued task does its work only while this still
     * equals the value it captured.
     */
    private int version = 0;

    public MapStyleController(AMap map, SharedPreferences prefs, byte[] styleData, byte[] styleExtraData) {
        this.map = map;
        this.prefs = prefs;
        if (styleData != null) {
            styleOptions.setStyleData(styleData);
        }
        if (styleExtraData != null) {
            styleOptions.setStyleExtraData(styleExtraData);
        }
        // When nothing is stored, the coordinate value defaults to 2 and the map style to 0.
        coordName = prefs.getInt("coordiname", 2);
        mapStyle = prefs.getInt("mapstyle", 0);
    }

    public MapSettings getSettings() {
        return new MapSettings(coordName, mapStyle);
    }

    /**
     * Styles 3, 4 and 5 map to 0; every other value, including 0, 1, 2 and 6, maps to 2.
     */
    public int toCoordName(int mapStyle) {
        if (mapStyle == 3 || mapStyle == 4 || mapStyle == 5) {
            return 0;
        }
        return 2;
    }

    public void applyMapStyle(int style) {
        // Style 1 gives the satellite base type with custom styling off, 0 gives the normal type
        // unstyled, and anything above 1 gives the normal type with the custom style on.
        boolean enable = style > 1;
        map.setMapType(style == 1 ? AMap.MAP_TYPE_SATELLITE : AMap.MAP_TYPE_NORMAL);
        if (enable) {
            String path = data.BASE_PATH;
            if (path != null) {
                File dir = new File(path, "Asset");
                File styleFile = new File(dir, "style.data");
                File extraFile = new File(dir, "style_extra.data");
                // Both files in BASE_PATH/Asset must exist to be used by path; otherwise the style
                // bytes come from bundled assets. If BASE_PATH or the context is null, whatever
                // data the options already hold is used.
                if (styleFile.exists() && extraFile.exists()) {
                    styleOptions.setStyleDataPath(styleFile.getAbsolutePath());
                    styleOptions.setStyleExtraPath(extraFile.getAbsolutePath());
                } else {
                    Context context = data.getContext();
                    if (context != null) {
                        styleOptions.setStyleData(AssetUtils.readAssetBytes(context, "style.data"));
                        styleOptions.setStyleExtraData(AssetUtils.readAssetBytes(context, "style_extra.data"));
                    }
                }
            }
        }
        styleOptions.setEnable(enable);
        map.setCustomMapStyle(styleOptions);
    }

    /**
     * Style 2 or 5 adds one layer into secondaryOverlay, 3 and 4 add a text layer and a satellite
     * layer, 6 adds the caching tile provider, and any other value adds nothing. Existing overlays
     * are not removed here, so callers clear them first.
     */
    public void loadTileOverlays(int style) {
        switch (style) {
            case 2:
                secondaryOverlay = map.addTileOverlay(Alignment.txSatelliteOverlay());
                return;
            case 3:
                primaryOverlay = map.addTileOverlay(Alignment.tdtTextOverlay());
                secondaryOverlay = map.addTileOverlay(Alignment.tdtSatelliteOverlay());
                return;
            case 4:
                primaryOverlay = map.addTileOverlay(Alignment.xtTextOverlay());
                secondaryOverlay = map.addTileOverlay(Alignment.xtSatelliteOverlay());
                return;
            case 5:
                secondaryOverlay = map.addTileOverlay(Alignment.mapboxOverlay());
                return;
            case 6:
                checkUrlAsync(Alignment.getImgWmtsUrl());
                checkUrlAsync("https://mt2.google.com/vt/lyrs=y,traffic&x=%d&y=%d&z=%d&s=Galil&scale=2");
                secondaryOverlay = map.addTileOverlay(TileOverlays.createTileOverlayOptions());
                return;
            default:
                return;
        }
    }

    /**
     * Derives the coordinate value from the style, stores both with a blocking commit and reports
     * whether it changed. For example, going from style 2 (value 2) to style 3 (value 0) returns
     * changed = true.
     */
    public CoordChange updateSettings(int mapStyle) {
        int previousCoordName = coordName;
        coordName = toCoordName(mapStyle);
        this.mapStyle = mapStyle;
        prefs.edit().putInt("mapstyle", this.mapStyle).putInt("coordiname", coordName).commit();
        return new CoordChange(coordName, this.mapStyle, previousCoordName != coordName);
    }

    public void clearOverlays() {
        // The queued task is cancelled first so it cannot add overlays after they are removed.
        cancelPending();
        removeOverlay(secondaryOverlay);
        secondaryOverlay = null;
        removeOverlay(primaryOverlay);
        primaryOverlay = null;
    }

    public void scheduleMapStyle(int style) {
        // Bumping the counter first invalidates any task queued by an earlier call.
        final int generation = ++version;
        cancelPending();
        removeOverlay(secondaryOverlay);
        secondaryOverlay = null;
        removeOverlay(primaryOverlay);
        primaryOverlay = null;
        // The base style is applied now so the map changes at once; overlays wait for the delayed
        // task.
        applyMapStyle(style);
        if (style <= 1) {
            return;
        }
        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                // A later scheduleMapStyle call has changed version, so this stale task does
                // nothing.
                if (generation != version) {
                    return;
                }
                applyMapStyle(style);
                loadTileOverlays(style);
                pendingRunnable = null;
            }
        };
        // With the 180 ms delay, rapid calls in a row end in one overlay load, because each call
        // cancels the previous task.
        handler.postDelayed(pendingRunnable, 180L);
    }

    private void cancelPending() {
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
            pendingRunnable = null;
        }
    }

    /**
     * Removes the overlay from the map, drops its cached tiles and hides it. Null is ignored, so
     * callers can pass fields that were never set.
     */
    private void removeOverlay(TileOverlay overlay) {
        if (overlay == null) {
            return;
        }
        overlay.remove();
        overlay.clearTileCache();
        overlay.setVisible(false);
    }

    /**
     * The probe opens a network connection, so it runs on its own thread instead of the main
     * thread.
     */
    private void checkUrlAsync(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                UrlChecker.isUrlReachable(url);
            }
        }).start();
    }
}
