/*
 * Opens CoordinateDialog over an anonymous DataSource that records what the dialog saves and where
 * it moves the map, then types into the dialog's fields and presses its positive button. The mode
 * field picks the input form: mode 2 uses the degree, minute and second fields, and mode 1 uses
 * the decimal fields. The saved point is checked for its WGS84 text and for a map move to its
 * GCJ02 latitude. An out-of-range latitude leaves nothing saved.
 */
package com.zalronex.coordinatemap.mainmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.amap.api.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.circle.model.RoomCoordinate;
import app.circle.model.RoomPoint;
import app.coordinate.CoordinateDialog;
import app.map.util.MapInfo;

/** A point typed in CoordinateDialog (degrees-minutes-seconds or decimal) is checked for range and stored in WGS84 and GCJ02. */
@RunWith(RobolectricTestRunner.class)
public class TypedCoordinateTest {
    /**
     * Read by the dialog through getMode; each case sets it before opening the dialog.
     */
    private int mode;
    /**
     * Set by updateRecord; it stays null when the dialog rejects the input.
     */
    private RoomPoint saved;
    /**
     * Set by updateLocation to the position the dialog moves the map to.
     */
    private LatLng movedTo;

    private final CoordinateDialog.DataSource source = new CoordinateDialog.DataSource() {
        public RoomCoordinate getRecord(long id) { return null; }
        public List getRecords() { return new ArrayList(); }
        public int getMode() { return mode; }
        public Long getSelectedRecordId() { return 7L; }
        public int getZoneIndex() { return 0; }
        // Records the point and gives it id 5 before returning it to the dialog.
        public RoomPoint updateRecord(long id, RoomPoint point) { saved = point; point.id = 5L; return point; }
        public void removeCoordinate(long id) { }
        public MapInfo findCoordinate(long id, long fileId) { return new MapInfo(); }
        public void updateLocation(LatLng latLng, MapInfo mapInfo) { movedTo = latLng; }
        public void setZone(int zone) { }
        public void setMode(int mode) { }
    };

    /**
     * show2 opens the dialog, and ShadowDialog.getLatestDialog hands back that dialog so its
     * fields can be found by id.
     */
    private AlertDialog open(Context context) {
        new CoordinateDialog(context, context.getSharedPreferences("spfcoor", Context.MODE_PRIVATE), source).show2();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void type(AlertDialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void typedDmsIsStoredAndOutOfRangeIsRejected() {
        Context context = Robolectric.buildActivity(LocationHelperFixTest.HostActivity.class).setup().get();
        mode = 2;
        AlertDialog dialog = open(context);
        type(dialog, com.zalronex.coordinatemap.R.id.latidude_du, "39");
        type(dialog, com.zalronex.coordinatemap.R.id.latidude_fen, "54");
        type(dialog, com.zalronex.coordinatemap.R.id.latidude_miao, "36");
        type(dialog, com.zalronex.coordinatemap.R.id.longgitude_du, "116");
        type(dialog, com.zalronex.coordinatemap.R.id.longgitude_fen, "24");
        type(dialog, com.zalronex.coordinatemap.R.id.longgitude_miao, "0");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper before the checks.
        ShadowLooper.idleMainLooper();

        assertNotNull(saved);
        // 39° 54′ 36″ is 39 + 54/60 + 36/3600 = 39.91, stored with seven decimals.
        assertEquals("39.9100000", saved.wgsLatitude);
        assertEquals("116.4000000", saved.wgsLongitude);
        // The map is moved to the GCJ02 form of the point, not the WGS84 one.
        assertEquals(Double.parseDouble(saved.gcjLatitude), movedTo.latitude, 1e-7);

        saved = null;
        mode = 1;
        dialog = open(context);
        // 95 lies outside the latitude range of −90 to 90, so nothing must be saved.
        type(dialog, com.zalronex.coordinatemap.R.id.edt_latitude, "95");
        type(dialog, com.zalronex.coordinatemap.R.id.edt_longtitude, "116");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(saved);
    }
}
