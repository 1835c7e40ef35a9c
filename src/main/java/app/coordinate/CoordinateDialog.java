/*
 * Runs an Android dialog in which the user enters a position as decimal degrees, as
 * degrees-minutes-seconds, or as x/y against a record chosen from a spinner, then converts it and
 * writes it back through the DataSource callbacks. show2 reads the mode and zone from the
 * DataSource, inflates the layout, wires the radio group and both spinners, and on the positive
 * button calls saveCoordinate with every input field. The mode, zoneIndex and selectedId fields
 * are shared between the listeners and saveCoordinate, so saveCoordinate uses whatever the user
 * last picked. The chosen record id is also kept in SharedPreferences under "coorid".
 */
package app.coordinate;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog.Builder;

import app.circle.model.RoomCoordinate;
import app.circle.model.RoomPoint;
import app.map.util.MapInfo;

import com.zalronex.coordinatemap.R;

import geo.CoordConverter;
import geo.DmsConverter;
import geo.GaussKruger;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class CoordinateDialog {
    private final Context context;
    private final DataSource dataSource;
    private final SharedPreferences preferences;
    /**
     * Id of the RoomCoordinate picked in the x/y spinner, or -1 when none; loaded from "coorid" at
     * construction and rewritten there on each spinner selection.
     */
    private long selectedId;
    /**
     * 1 is decimal degrees, 2 is degrees-minutes-seconds, 3 is x/y; saveCoordinate treats any
     * other value like 2, while applyModeVisibility leaves the views untouched for it.
     */
    private int mode;
    /**
     * Position in the cds spinner, passed as the third argument to CoordConverter in modes 1 and
     * 2; mode 3 passes 0 instead.
     */
    private int zoneIndex;

    public CoordinateDialog(Context context, SharedPreferences preferences, DataSource dataSource) {
        this.context = context;
        this.preferences = preferences;
        this.dataSource = dataSource;
        // With the default -1, x/y mode depends on getRecord for that id; if it gives null,
        // saveCoordinate returns without a message.
        this.selectedId = preferences.getLong("coorid", -1L);
    }

    /**
     * Called before the RadioGroup listener is attached, so setChecked here neither re-runs that
     * listener nor calls dataSource.setMode. Modes 1 and 2 leave the outer latLon and xy layouts
     * at their inflated visibility, and mode 3 leaves the inner fields alone.
     */
    private void applyModeVisibility(LinearLayout latitudeLayout, LinearLayout longitudeLayout, LinearLayout latLonLayout, LinearLayout xyLayout, RadioButton decimalRadio, RadioButton dmsRadio, RadioButton xyRadio, EditText latitudeEdit, EditText longitudeEdit) {
        if (mode == 1) {
            decimalRadio.setChecked(true);
            latitudeEdit.setVisibility(View.VISIBLE);
            longitudeEdit.setVisibility(View.VISIBLE);
            latitudeLayout.setVisibility(View.GONE);
            longitudeLayout.setVisibility(View.GONE);
            return;
        }
        if (mode == 2) {
            dmsRadio.setChecked(true);
            latitudeEdit.setVisibility(View.GONE);
            longitudeEdit.setVisibility(View.GONE);
            latitudeLayout.setVisibility(View.VISIBLE);
            longitudeLayout.setVisibility(View.VISIBLE);
            return;
        }
        if (mode == 3) {
            xyRadio.setChecked(true);
            latLonLayout.setVisibility(View.GONE);
            xyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Blank text counts as 0, so an empty seconds box adds nothing; text that is not a number
     * makes Double.parseDouble throw NumberFormatException.
     */
    private double parseDoubleOrZero(EditText editText) {
        return !editText.getText().toString().equals("") ? Double.parseDouble(editText.getText().toString()) : 0.0d;
    }

    /**
     * A null offset reads as 0, e.g. a record without an x value leaves the entered x unchanged.
     */
    private double unboxOrZero(Double value) {
        return value == null ? 0.0d : value.doubleValue();
    }

    /**
     * Turns the current inputs into latitude and longitude, range-checks them, converts them with
     * CoordConverter, and stores the result in the DataSource's selected record before moving the
     * matching map entry. Each failed step returns early, and only the two range checks show a
     * toast.
     */
    public void saveCoordinate(EditText latitudeEdit, EditText longitudeEdit, EditText nameEdit, EditText xyNameEdit, EditText latDegreeEdit, EditText latMinuteEdit, EditText latSecondEdit, EditText lonDegreeEdit, EditText lonMinuteEdit, EditText lonSecondEdit, EditText xEdit, EditText yEdit) {
        String name;
        double latitude = 0.0d;
        double longitude = 0.0d;

        if (mode == 3) {
            // A blank x or y skips the projection, so latitude and longitude stay 0.0 and
            // processing continues with that point and the x/y name.
            if (xEdit.getText().toString().isEmpty() || yEdit.getText().toString().isEmpty()) {
                name = xyNameEdit.getText().toString();
            } else {
                RoomCoordinate roomTag = dataSource.getRecord(selectedId);
                if (roomTag == null) {
                    return;
                }
                // entered x/y are shifted by the selected coordinate system's offsets
                double x = Double.parseDouble(xEdit.getText().toString()) + unboxOrZero(roomTag.x);
                double y = Double.parseDouble(yEdit.getText().toString()) + unboxOrZero(roomTag.y);
                // When zoneOf returns -1, the inverse projection gets the raw y and the record's
                // midLat as its third argument; otherwise it gets y passed through
                // eastingWithinZone, with the zone number as the third argument.
                if (GaussKruger.zoneOf(y) == -1.0d) {
                    double[] latLng = GaussKruger.inverseProject(x, y, unboxOrZero(roomTag.midLat));
                    latitude = latLng[0];
                    longitude = latLng[1];
                } else {
                    double[] latLng = GaussKruger.inverseProject(x, GaussKruger.eastingWithinZone(y), GaussKruger.zoneOf(y));
                    latitude = latLng[0];
                    longitude = latLng[1];
                }
                name = xyNameEdit.getText().toString();
            }
        } else if (mode == 1) {
            // A blank field here likewise keeps 0.0, 0.0, but with an empty name.
            if (latitudeEdit.getText().toString().isEmpty() || longitudeEdit.getText().toString().isEmpty()) {
                name = "";
            } else {
                latitude = Double.parseDouble(latitudeEdit.getText().toString());
                longitude = Double.parseDouble(longitudeEdit.getText().toString());
                name = nameEdit.getText().toString();
            }
        } else {
            // Every blank degree, minute or second box counts as 0, so this branch never skips on
            // empty input.
            latitude = DmsConverter.dmsToDegrees(parseDoubleOrZero(latDegreeEdit), parseDoubleOrZero(latMinuteEdit), parseDoubleOrZero(latSecondEdit));
            longitude = DmsConverter.dmsToDegrees(parseDoubleOrZero(lonDegreeEdit), parseDoubleOrZero(lonMinuteEdit), parseDoubleOrZero(lonSecondEdit));
            name = nameEdit.getText().toString();
        }

        // The negated <= form also rejects NaN, because every comparison with NaN is false; e.g. a
        // latitude of 91 or NaN shows the toast and nothing is stored.
        if (latitude < -90.0d || !(latitude <= 90.0d)) {
            Toast.makeText(context, "纬度取值范围-90-90", Toast.LENGTH_LONG).show();
            return;
        }
        if (longitude < -180.0d || !(longitude <= 180.0d)) {
            Toast.makeText(context, "经度取值范围-180-180", Toast.LENGTH_LONG).show();
            return;
        }

        com.amap.api.maps.model.LatLng wgs84;
        com.amap.api.maps.model.LatLng gcj;
        // In x/y mode the spinner choice is ignored and 0 is passed as the index.
        if (mode == 3) {
            wgs84 = CoordConverter.toWgs84(latitude, longitude, 0);
            gcj = CoordConverter.toGcj02(latitude, longitude, 0);
        } else {
            wgs84 = CoordConverter.toWgs84(latitude, longitude, zoneIndex);
            gcj = CoordConverter.toGcj02(latitude, longitude, zoneIndex);
        }

        // The record gets an empty describe and three formatted pairs: the values as entered, the
        // toGcj02 result and the toWgs84 result.
        RoomPoint roomInfo = new RoomPoint();
        roomInfo.describe = "";
        // Seven decimals for every stored value, so 30.25 becomes 30.2500000, with US symbols so
        // the separator is '.' on every device locale.
        NumberFormat format = new DecimalFormat("0.0000000", DecimalFormatSymbols.getInstance(Locale.US));
        roomInfo.name = name;
        roomInfo.latitude = String.valueOf(format.format(latitude));
        roomInfo.longitude = String.valueOf(format.format(longitude));
        roomInfo.gcjLatitude = String.valueOf(format.format(gcj.latitude));
        roomInfo.gcjLongitude = String.valueOf(format.format(gcj.longitude));
        roomInfo.wgsLatitude = String.valueOf(format.format(wgs84.latitude));
        roomInfo.wgsLongitude = String.valueOf(format.format(wgs84.longitude));

        // Nothing is written unless the DataSource reports a positive selected record id; for null
        // or 0 the conversion work is dropped without a message.
        Long recordId = dataSource.getSelectedRecordId();
        if (recordId == null || recordId <= 0) {
            return;
        }

        // Only when updateRecord returns a point with an id: that id is passed to
        // removeCoordinate, then findCoordinate looks up a map entry for the id and record, and if
        // one is found it gets the GCJ position.
        RoomPoint updated = dataSource.updateRecord(recordId, roomInfo);
        if (updated != null && updated.id != null) {
            dataSource.removeCoordinate(updated.id);
            MapInfo mapInfo = dataSource.findCoordinate(updated.id, recordId);
            if (mapInfo != null) {
                dataSource.updateLocation(gcj, mapInfo);
            }
        }
    }

    /**
     * Each call inflates a new view and registers new listeners; mode and zoneIndex are reloaded
     * from the DataSource first, so the dialog opens in the last stored state.
     */
    public void show2() {
        mode = dataSource.getMode();
        zoneIndex = dataSource.getZoneIndex();

        final View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_data, null);
        Builder builder = new Builder(context);
        builder.setView(dialogView);

        final Spinner cdsSpinner = dialogView.findViewById(R.id.spn_cds);
        final Spinner xySpinner = dialogView.findViewById(R.id.spn_xy);
        // Index i in names matches index i in coordinates, which the x/y spinner listener relies
        // on when it calls coordinates.get(position).
        final List coordinates = dataSource.getRecords();

        ArrayList names = new ArrayList();
        int selectedPos = -1;
        for (int i = 0; i < coordinates.size(); i++) {
            RoomCoordinate coordinate = (RoomCoordinate) coordinates.get(i);
            // Null entries and null names become empty strings, so names keeps the same length as
            // coordinates.
            String name = coordinate != null && coordinate.name != null ? coordinate.name : "";
            names.add(name);
            if (coordinate != null && coordinate.id != null) {
                // If several entries share the saved id, the last one wins; with no match,
                // selectedPos stays -1 and the spinner keeps its default item.
                if (selectedId == ((long) coordinate.id)) {
                    selectedPos = i;
                }
            }
        }

        xySpinner.setAdapter(new ArrayAdapter(context, android.R.layout.simple_list_item_1, names));
        if (selectedPos > -1) {
            xySpinner.setSelection(selectedPos);
        }
        // Set before the cds listener is attached, so this call does not go through the listener
        // or call setZone.
        cdsSpinner.setSelection(dataSource.getZoneIndex());

        final LinearLayout latitudeLayout = dialogView.findViewById(R.id.ll_latitude);
        final LinearLayout longitudeLayout = dialogView.findViewById(R.id.ll_longitude);
        final LinearLayout latLonLayout = dialogView.findViewById(R.id.ll_latlon);
        final LinearLayout xyLayout = dialogView.findViewById(R.id.ll_xy);
        final RadioButton decimalRadio = dialogView.findViewById(R.id.radio_decimal);
        final RadioButton dmsRadio = dialogView.findViewById(R.id.radio_dms);
        final RadioButton xyRadio = dialogView.findViewById(R.id.radio_xy);
        final EditText latitudeEdit = dialogView.findViewById(R.id.edt_latitude);
        final EditText longitudeEdit = dialogView.findViewById(R.id.edt_longtitude);
        final EditText nameEdit = dialogView.findViewById(R.id.edt_name);
        final EditText xyNameEdit = dialogView.findViewById(R.id.edt_xyname);

        // Both name fields default to the current time, e.g. 14:05:09, in the device's default
        // time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        nameEdit.setText(dateFormat.format(new Date()));
        xyNameEdit.setText(dateFormat.format(new Date()));

        final EditText latDegreeEdit = dialogView.findViewById(R.id.latidude_du);
        final EditText latMinuteEdit = dialogView.findViewById(R.id.latidude_fen);
        final EditText latSecondEdit = dialogView.findViewById(R.id.latidude_miao);
        final EditText lonDegreeEdit = dialogView.findViewById(R.id.longgitude_du);
        final EditText lonMinuteEdit = dialogView.findViewById(R.id.longgitude_fen);
        final EditText lonSecondEdit = dialogView.findViewById(R.id.longgitude_miao);
        final EditText xEdit = dialogView.findViewById(R.id.editx);
        final EditText yEdit = dialogView.findViewById(R.id.edity);

        applyModeVisibility(latitudeLayout, longitudeLayout, latLonLayout, xyLayout, decimalRadio, dmsRadio, xyRadio, latitudeEdit, longitudeEdit);

        RadioGroup radioGroup = dialogView.findViewById(R.id.radgroup);
        // Each choice sets the visibility, then stores the mode both in the field, for
        // saveCoordinate, and through setMode, which show2 reads back with getMode.
        radioGroup.setOnCheckedChangeListener(new android.widget.RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == decimalRadio.getId()) {
                    latLonLayout.setVisibility(View.VISIBLE);
                    xyLayout.setVisibility(View.GONE);
                    latitudeEdit.setVisibility(View.VISIBLE);
                    longitudeEdit.setVisibility(View.VISIBLE);
                    latitudeLayout.setVisibility(View.GONE);
                    longitudeLayout.setVisibility(View.GONE);
                    mode = 1;
                    dataSource.setMode(1);
                } else if (checkedId == dmsRadio.getId()) {
                    latLonLayout.setVisibility(View.VISIBLE);
                    xyLayout.setVisibility(View.GONE);
                    latitudeEdit.setVisibility(View.GONE);
                    longitudeEdit.setVisibility(View.GONE);
                    latitudeLayout.setVisibility(View.VISIBLE);
                    longitudeLayout.setVisibility(View.VISIBLE);
                    mode = 2;
                    dataSource.setMode(2);
                } else {
                    latLonLayout.setVisibility(View.GONE);
                    xyLayout.setVisibility(View.VISIBLE);
                    mode = 3;
                    dataSource.setMode(3);
                }
            }
        });

        cdsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                // Runs on every selection, so zoneIndex and setZone follow the spinner.
                zoneIndex = position;
                dataSource.setZone(position);
            }

            @Override
            public void onNothingSelected(AdapterView parent) {
            }
        });

        xySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                // Guards get(position) when the list is empty; otherwise names has the same size
                // as coordinates, so the position is in range.
                if (coordinates.isEmpty()) {
                    return;
                }
                SharedPreferences.Editor editor = preferences.edit();
                RoomCoordinate coordinate = (RoomCoordinate) coordinates.get(position);
                // commit writes synchronously, so the new id is stored before the handler returns.
                selectedId = coordinate != null && coordinate.id != null ? coordinate.id : -1L;
                editor.putLong("coorid", selectedId);
                editor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView parent) {
            }
        });

        builder.setTitle("\u7ecf\u7eac\u5ea6\u67e5\u8be2");
        // The dialog still closes after this click even when saveCoordinate stops on a range toast
        // or a missing record.
        builder.setPositiveButton("\u67e5\u770b", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveCoordinate(latitudeEdit, longitudeEdit, nameEdit, xyNameEdit, latDegreeEdit, latMinuteEdit, latSecondEdit, lonDegreeEdit, lonMinuteEdit, lonSecondEdit, xEdit, yEdit);
            }
        });
        builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * Everything the dialog needs from its host: record lookup and listing, mode and zone storage,
     * and writing back the result.
     */
    public interface DataSource {
        RoomCoordinate getRecord(long j);

        List getRecords();

        int getMode();

        Long getSelectedRecordId();

        int getZoneIndex();

        RoomPoint updateRecord(long j, RoomPoint roomPoint);

        void removeCoordinate(long j);

        MapInfo findCoordinate(long j, long j2);

        void updateLocation(com.amap.api.maps.model.LatLng latLng, MapInfo mapInfo);

        void setZone(int i);

        void setMode(int i);
    }
}
