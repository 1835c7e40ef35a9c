/*
 * Runs a two-way coordinate calculator screen. A radio group picks the mode: the front mode turns
 * a start point, a distance and a degrees-minutes-seconds angle into an end point, and the back
 * mode turns two points into a distance and an angle. The compute button reads the text fields,
 * checks that they are filled, parses them and hands the numbers to GeoUtils. It then writes the
 * formatted results back into the fields that the other mode uses as input, and the radio listener
 * switches which of those fields can be edited.
 */
package com.zalronex.coordinatemap.toolActivity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zalronex.coordinatemap.R;

import geo.DmsConverter;
import geo.GeoUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * The input fields are also the output fields, so one set of views serves both directions of the
 * calculation.
 */
public class CoordinateActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private EditText beginX, beginY, endX, endY;
    private EditText degrees, minutes, seconds;
    private EditText distance;
    private Button computeButton;

    private RadioGroup radioGroup;
    private RadioButton frontRadio, backRadio;

    /**
     * Must run after setContentView, because every findViewById here looks up views in the
     * inflated layout.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);

        beginX = findViewById(R.id.et_coordinate_benginx);
        beginY = findViewById(R.id.et_coordinate_beginy);
        endX = findViewById(R.id.et_coordinate_endx);
        endY = findViewById(R.id.et_coordinate_endy);

        degrees = findViewById(R.id.et_coordinate_du);
        minutes = findViewById(R.id.et_coordinate_fen);
        seconds = findViewById(R.id.et_et_coordinate_miao);
        distance = findViewById(R.id.et_coordinate_distance);

        computeButton = findViewById(R.id.btn_coordinate_computer);
        computeButton.setOnClickListener(new ComputeClickListener());

        frontRadio = findViewById(R.id.rb_coordinate_front);
        backRadio = findViewById(R.id.rb_coordinate_back);

        radioGroup = findViewById(R.id.rg_coordinate);
        radioGroup.setOnCheckedChangeListener(new RadioCheckedListener());
    }

    /**
     * Checks all four point fields with no early exit, so one empty field makes the result false;
     * whitespace-only text counts as filled and fails later in parsing.
     */
    public boolean isBackInputFilled() {
        boolean isFilled = true;
        if (TextUtils.isEmpty(beginX.getText().toString())) {
            isFilled = false;
        }
        if (TextUtils.isEmpty(beginY.getText().toString())) {
            isFilled = false;
        }
        if (TextUtils.isEmpty(endX.getText().toString())) {
            isFilled = false;
        }
        if (TextUtils.isEmpty(endY.getText().toString())) {
            isFilled = false;
        }
        return isFilled;
    }

    /**
     * Same rule as isBackInputFilled for the start point, the distance and the three angle parts;
     * the end point fields are not checked.
     */
    public boolean isFrontInputFilled() {
        boolean isFilled = true;
        if (TextUtils.isEmpty(beginX.getText().toString())) {
            isFilled = false;
        }
        if (TextUtils.isEmpty(beginY.getText().toString())) {
            isFilled = false;
        }
        if (TextUtils.isEmpty(distance.getText().toString())) {
            isFilled = false;
        }
        if (TextUtils.isEmpty(degrees.getText().toString())) {
            isFilled = false;
        }
        if (TextUtils.isEmpty(minutes.getText().toString())) {
            isFilled = false;
        }
        if (TextUtils.isEmpty(seconds.getText().toString())) {
            isFilled = false;
        }
        return isFilled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coordinate);

        initViews();

        // The toolbar is only assigned inside initViews, so that call has to come before it is
        // installed as the action bar.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishing the activity makes the up arrow behave like back.
        finish();
        return super.onSupportNavigateUp();
    }

    /**
     * Any state where the front button is not checked, including neither button checked, takes the
     * two-point branch.
     */
    private class ComputeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (frontRadio.isChecked()) {
                if (!isFrontInputFilled()) {
                    Toast.makeText(CoordinateActivity.this, "数据不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                //已知坐标和方位角求坐标
                //1 获取文本内容
                String beginX = CoordinateActivity.this.beginX.getText().toString();
                // These locals shadow the fields of the same name, which is why the views are
                // reached through CoordinateActivity.this.
                String beginY = CoordinateActivity.this.beginY.getText().toString();
                String distance = CoordinateActivity.this.distance.getText().toString();
                String degree = CoordinateActivity.this.degrees.getText().toString();
                String minute = CoordinateActivity.this.minutes.getText().toString();
                String second = CoordinateActivity.this.seconds.getText().toString();

                //2 调用函数
                double[] result;
                try {
                    // The angle is combined into one value before the offset is computed. Only
                    // NumberFormatException is caught, so text such as "NaN" or "1e3" parses and
                    // goes through.
                    result = GeoUtils.offsetPoint(Double.parseDouble(beginX), Double.parseDouble(beginY),
                            DmsConverter.dmsToDegrees(Double.parseDouble(degree), Double.parseDouble(minute), Double.parseDouble(second)),
                            Double.parseDouble(distance));
                } catch (NumberFormatException e) {
                    Toast.makeText(CoordinateActivity.this, "数据格式错误", Toast.LENGTH_SHORT).show();
                    return;
                }
                //返回的值
                double endX = result[0];
                // The first array element goes to the end X field and the second to the end Y
                // field.
                double endY = result[1];

                //3 格式化并显示
                DecimalFormat decimalFormat = new DecimalFormat("0.0000", DecimalFormatSymbols.getInstance(Locale.US));
                // A US-symbol format always writes '.' as the decimal separator, so the result can
                // be parsed again by Double.parseDouble in the other mode. Example: 1234.56789 is
                // shown as 1234.5679.
                CoordinateActivity.this.endX.setText(String.valueOf(decimalFormat.format(endX)));
                CoordinateActivity.this.endY.setText(String.valueOf(decimalFormat.format(endY)));

            } else {
                if (!isBackInputFilled()) {
                    Toast.makeText(CoordinateActivity.this, "数据不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                //已知两点坐标，求距离和方位角

                //1 获取文本内容
                String beginX = CoordinateActivity.this.beginX.getText().toString();
                // The start and end point strings are read the same way as in the front branch,
                // with the fields reached through the outer instance.
                String beginY = CoordinateActivity.this.beginY.getText().toString();
                String endX = CoordinateActivity.this.endX.getText().toString();
                String endY = CoordinateActivity.this.endY.getText().toString();


                //2 调用函数
                double[] result;
                try {
                    // Distance is read from element 0 and the angle from element 1 of the returned
                    // array.
                    result = GeoUtils.distanceAndBearing(Double.parseDouble(beginX), Double.parseDouble(beginY),
                            Double.parseDouble(endX), Double.parseDouble(endY));
                } catch (NumberFormatException e) {
                    Toast.makeText(CoordinateActivity.this, "数据格式错误", Toast.LENGTH_SHORT).show();
                    return;
                }
                //返回的值
                double distance = result[0];
                double bearing = result[1];
                DecimalFormat decimalFormat = new DecimalFormat("0.0000", DecimalFormatSymbols.getInstance(Locale.US));
                CoordinateActivity.this.distance.setText(String.valueOf(decimalFormat.format(distance)));

                // 将方位角拆分为度、分、秒
                DmsConverter.toDms(bearing);

                //3 格式化并显示
                CoordinateActivity.this.degrees.setText(String.valueOf(DmsConverter.degrees));
                // The degrees, minutes and seconds are read from static fields of DmsConverter
                // that the toDms call just before fills, so that call must come first, and the
                // values are shared by every caller.
                CoordinateActivity.this.minutes.setText(String.valueOf(DmsConverter.minutes));
                //小数点位数
                DecimalFormat decimalFormat1 = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
                // Seconds get two decimals, while degrees and minutes are shown through
                // String.valueOf with no formatting.
                CoordinateActivity.this.seconds.setText(String.valueOf(decimalFormat1.format(DmsConverter.seconds)));

            }
        }
    }

    /**
     * Only the fields that hold inputs for the selected mode can take focus, so results cannot be
     * typed over.
     */
    private class RadioCheckedListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int reId) {
            switch (reId) {
                case R.id.rb_coordinate_back:
                    // setFocusableInTouchMode(true) also makes a view focusable again, undoing an
                    // earlier setFocusable(false).
                    endX.setFocusableInTouchMode(true);
                    endY.setFocusableInTouchMode(true);

                    // setFocusable(false) also clears focus in touch mode, which locks the field
                    // against taps.
                    distance.setFocusable(false);
                    degrees.setFocusable(false);
                    minutes.setFocusable(false);
                    seconds.setFocusable(false);
                    break;
                case R.id.rb_coordinate_front:
                    endX.setFocusable(false);
                    endY.setFocusable(false);

                    distance.setFocusableInTouchMode(true);
                    degrees.setFocusableInTouchMode(true);
                    minutes.setFocusableInTouchMode(true);
                    seconds.setFocusableInTouchMode(true);
                    break;
                // An id from any other view leaves the focus settings unchanged.
                default:
                    break;
            }
        }
    }


}
