/*
 * Checks that MapStyleController applies a base-map choice to the AMap object, reports when that
 * choice moves the map to another coordinate system, and writes the choice to the "spfmaps"
 * preferences. A second controller built on the same map and preferences then starts from it.
 * scheduleMapStyle is checked only through the map type it sets, and updateSettings through the
 * CoordChange it returns.
 */
package com.zalronex.coordinatemap.mainmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.map.MapStyleController;

/** Switching the base map sets the AMap layer and the coordinate system, and the choice is kept. */
@RunWith(RobolectricTestRunner.class)
public class MapStyleSwitchTest {

    @Test
    public void switchingMapTypeSetsLayerAndCoordinateSystemAndIsRestored() {
        Context context = RuntimeEnvironment.getApplication();
        AMap map = new MapView(context).getMap();
        SharedPreferences prefs = context.getSharedPreferences("spfmaps", Context.MODE_PRIVATE);
        MapStyleController controller = new MapStyleController(map, prefs, null, null);
        // A fresh controller starts on coordinate system 2.
        assertEquals(2, controller.getSettings().coordName);

        controller.scheduleMapStyle(1);
        assertEquals(AMap.MAP_TYPE_SATELLITE, map.getMapType());
        controller.scheduleMapStyle(0);
        assertEquals(AMap.MAP_TYPE_NORMAL, map.getMapType());

        // Tianditu imagery (3) is drawn in WGS84 (0): the coordinate system changes.
        MapStyleController.CoordChange change = controller.updateSettings(3);
        assertTrue(change.changed);
        assertEquals(0, change.coordName);
        // Style 4 keeps coordinate system 0, which is already current after style 3, so nothing
        // changes.
        assertFalse(controller.updateSettings(4).changed);
        assertEquals(2, controller.updateSettings(2).coordName);

        // A second controller read from the same preferences sees the last updateSettings call:
        // style 2 with coordinate system 2.
        MapStyleController restored = new MapStyleController(map, prefs, null, null);
        assertEquals(2, restored.getSettings().mapStyle);
        assertEquals(2, restored.getSettings().coordName);
    }
}
