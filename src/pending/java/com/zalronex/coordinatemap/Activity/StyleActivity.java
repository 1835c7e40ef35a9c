/*
 * Lets the user restyle a measured line or area and previews it on a map that cannot be moved by
 * gestures. The MeasureDistance arrives as an intent extra, and its colors and width are copied
 * into the fields areaFillcolor, linecolor and linewidth. Seek bars, the color picker callback and
 * setMeasure keep those copies and the drawn overlay in step. Only the save menu item copies the
 * values back and returns them with RESULT_OK. initView must run before initMapView, because the
 * second reads the measurement, the seek bars and aMap that the first sets up.
 */
package com.zalronex.coordinatemap.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.baidu.mobstat.StatService;
import com.zalronex.coordinatemap.Measure.MeasureDistance;
import com.zalronex.coordinatemap.Measure.PointSyle;
import com.zalronex.coordinatemap.R;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

import java.util.List;

/**
 * 长度/面积风格设置
 */

public class StyleActivity extends AppCompatActivity
        implements View.OnClickListener, ColorPickerDialogListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Which button opened the color picker: 1 for line color, 2 for fill color. It only matters
     * when the measurement is not of type 1.
     */
    int type;
    ImageButton btnFillColor, btnLineColor;
    RelativeLayout rLfillColor, rLtrans;
    MapView mapView;
    TextView tv_fillcolor, tv_linecolor, tv_linewidth;

    Toolbar toolbar;
    AMap aMap;
    AppCompatSeekBar seekBarFillColor, seekBarLineColor, seekBarLineWidth;
    Polyline polyline;
    Polygon polygon;
    MeasureDistance measureDistance;

    /**
     * Working copies of the style. Edits reach the passed-in MeasureDistance only in finishResult,
     * so leaving without saving discards them.
     */
    int areaFillcolor;
    int linecolor;
    int linewidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_style);
        data.get().addActivity(this);
        initView();
        // MapView needs the activity's lifecycle forwarded to it, so this call and the overrides
        // below pass each event on.
        mapView.onCreate(savedInstanceState);
        initMapView();
    }

    private void initView() {
        // Read first because almost every later step in this method and in initMapView uses the
        // measurement.
        measureDistance = (MeasureDistance) getIntent().getSerializableExtra(PointSyle.MEASURE);

        rLfillColor = (RelativeLayout) findViewById(R.id.rl_fill_color);
        rLtrans = (RelativeLayout) findViewById(R.id.rl_tans);
        mapView = (MapView) findViewById(R.id.mapView);

        seekBarFillColor = (AppCompatSeekBar) findViewById(R.id.seekbar_fillcolor);
        seekBarLineColor = (AppCompatSeekBar) findViewById(R.id.seekbar_linecolor);
        seekBarLineWidth = (AppCompatSeekBar) findViewById(R.id.seekbar_lineWidth);
        seekBarLineWidth.setOnSeekBarChangeListener(this);
        seekBarLineColor.setOnSeekBarChangeListener(this);
        seekBarFillColor.setOnSeekBarChangeListener(this);

        btnFillColor = (ImageButton) findViewById(R.id.btn_fillcolor);
        btnLineColor = (ImageButton) findViewById(R.id.btn_linecolor);
        btnLineColor.setOnClickListener(this);
        btnFillColor.setOnClickListener(this);
        btnFillColor.setColorFilter(measureDistance.getFillcolor());
        btnLineColor.setColorFilter(measureDistance.getLineColor());

        tv_fillcolor = (TextView) findViewById(R.id.text_fillcolor);
        tv_linecolor = (TextView) findViewById(R.id.text_linecolor);
        tv_linewidth = (TextView) findViewById(R.id.text_linewidth);

        areaFillcolor = measureDistance.getFillcolor();
        linecolor = measureDistance.getLineColor();
        linewidth = measureDistance.getLinewidth();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        aMap = mapView.getMap();
        // Only the save item is handled, but every toolbar item click is reported as consumed.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.action_save) {
                    finishResult();
                }
                return true;
            }
        });

    }

    /**
     * Writes the working copies back onto the same MeasureDistance object and sends it back under
     * the same extra key it arrived with.
     */
    private void finishResult() {
        measureDistance.setFillcolor(areaFillcolor);
        measureDistance.setLineColor(linecolor);
        measureDistance.setLinewidth(linewidth);

        Intent intent = new Intent();
        intent.putExtra(PointSyle.MEASURE, measureDistance);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initMapView() {
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);//不显示默认放大缩小按钮
        uiSettings.setAllGesturesEnabled(false);// 不允许手势操作
        AMapOptions aMapOptions = new AMapOptions();
        aMapOptions.tiltGesturesEnabled(false);// 禁止俯仰角手势

        // Type 1 is drawn as an open polyline and any other type as a polygon. setMeasure then
        // applies the stored colors and width over the defaults used at creation.
        if (measureDistance != null) {
            if (measureDistance.getType() == 1) {
                showPolyline(measureDistance);
                setMeasure();
            } else {
                showPolyGon(measureDistance);
                setMeasure();
            }
        }

        // Seek bar progress is a transparency percentage, the inverse of alpha. Alpha 128 gives
        // 128*100/255 = 50 in integer division, so progress is 100 - 50 = 50. Full alpha 255 gives
        // 0.
        seekBarFillColor.setProgress(100 - Color.alpha(areaFillcolor) * 100 / 255);
        seekBarLineColor.setProgress(100 - Color.alpha(linecolor) * 100 / 255);
        // Width maps to progress times five, so width 3 gives progress 15. onProgressChanged
        // reverses this with integer division, so only multiples of 5 round-trip exactly.
        seekBarLineWidth.setProgress(linewidth * 5);
    }

    private void showPolyline(MeasureDistance measureDistance) {
        List<LatLng> gcjPoints = measureDistance.getGcjPoints();
        // The width of 5 is only an initial value. setMeasure replaces it with linewidth right
        // after creation.
        PolylineOptions polylineOptions = new PolylineOptions().
                width(5).addAll(gcjPoints);
        polyline = aMap.addPolyline(polylineOptions);

        // 获取LatLngBounds
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        // Collects every vertex so the camera can frame the whole shape with 100 px of padding.
        for (int i = 0; i < gcjPoints.size(); i++) {
            boundsBuilder.include(gcjPoints.get(i));
        }
        LatLngBounds bounds = boundsBuilder.build();
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
    }


    private void showPolyGon(MeasureDistance measureDistance) {
        List<LatLng> gcjPoints = measureDistance.getGcjPoints();
        PolygonOptions polygonOptions = new PolygonOptions().addAll(gcjPoints)
                .strokeWidth(5);
        polygon = aMap.addPolygon(polygonOptions);

        // 获取LatLngBounds
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        for (int i = 0; i < gcjPoints.size(); i++) {
            boundsBuilder.include(gcjPoints.get(i));
        }
        LatLngBounds bounds = boundsBuilder.build();
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
    }


    /**
     * The activity itself implements ColorPickerDialogListener, so the chosen color comes back
     * through onColorSelected. The alpha slider is hidden because transparency is set separately
     * with the seek bars.
     */
    private void getcolor() {
        ColorPickerDialog.newBuilder()
                .setShowAlphaSlider(false)
                .setColorShape(1)// 圆形
                .show(StyleActivity.this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mentu_style, menu);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_fillcolor:
                type = 2;
                getcolor();
                break;
            case R.id.btn_linecolor:
                type = 1;
                getcolor();
                break;
        }
    }


    /**
     * The picked color keeps its RGB, but its alpha is rebuilt from the matching seek bar, so the
     * transparency setting survives a color change. For a type 1 measurement the line color is
     * always the target, whichever button was pressed.
     */
    @Override
    public void onColorSelected(int dialogId, int color) {
        if (measureDistance.getType() == 1) {
            linecolor = color;
            linecolor = getfinalColor(100 - seekBarLineColor.getProgress(), linecolor);
            btnLineColor.setColorFilter(linecolor);

            setMeasure();
        } else {
            if (type == 1) {
                linecolor = color;
                linecolor = getfinalColor(100 - seekBarLineColor.getProgress(), linecolor);
                btnLineColor.setColorFilter(linecolor);

            } else {
                areaFillcolor = color;
                areaFillcolor = getfinalColor(100 - seekBarFillColor.getProgress(), areaFillcolor);
                btnFillColor.setColorFilter(areaFillcolor);
            }

            setMeasure();
        }
    }

    /**
     * Assumes initMapView has already created the overlay that matches the type: the polyline for
     * type 1, otherwise the polygon.
     */
    private void setMeasure() {
        if (measureDistance.getType() == 1) {
            polyline.setColor(linecolor);
            polyline.setWidth(linewidth);
        } else {
            polygon.setFillColor(areaFillcolor);
            polygon.setStrokeColor(linecolor);
            polygon.setStrokeWidth(linewidth);
        }
    }


    @Override
    public void onDialogDismissed(int dialogId) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);//百度统计onResume
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);//百度统计onPause
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // finish() runs without setResult, so the caller gets the default RESULT_CANCELED and the
        // edits are dropped.
        finish();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Each case updates one working value, and the shared setMeasure call below redraws the
        // overlay immediately.
        switch (seekBar.getId()) {
            case R.id.seekbar_fillcolor:
                tv_fillcolor.setText(progress + "%");
                // Progress is shown as transparency, so 100 - progress gives the opacity percent
                // that getfinalColor expects.
                areaFillcolor = getfinalColor(100 - progress, areaFillcolor);
                break;
            case R.id.seekbar_linecolor:
                linecolor = getfinalColor(100 - progress, linecolor);
                tv_linecolor.setText(progress + "%");
                break;
            case R.id.seekbar_lineWidth:
                // Integer division: progress 17 gives width 3.
                linewidth = progress / 5;
                tv_linewidth.setText(String.valueOf(linewidth));
                break;

        }
        setMeasure();
    }

    /**
     * i is an opacity percentage from 0 to 100. The multiply and divide are done on ints before
     * rounding, so i = 50 gives 12750 / 100 = 127. Red, green and blue are kept and only alpha is
     * replaced.
     */
    private int getfinalColor(int i, int areaFillcolor) {
        int trans = Math.round((i * 255) / 100);
        int colorTrans = Color.argb(
                trans,
                Color.red(areaFillcolor),
                Color.green(areaFillcolor),
                Color.blue(areaFillcolor));
        return colorTrans;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }


}
