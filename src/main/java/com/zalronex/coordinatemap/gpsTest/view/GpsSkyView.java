/*
 * Keeps the latest GNSS snapshot as parallel arrays indexed by satellite and draws it on request.
 * setGnssStatus replaces every array and both C/N0 averages and sets started.
 * setGnssMeasurementEvent only overwrites matching C/N0 entries, and setSkyPosition stores a
 * rotation. Every mutator calls invalidate, so onDraw runs later and reads whatever arrays are
 * current. reset empties everything, while pause keeps the data but hides the dots.
 */
package com.zalronex.coordinatemap.gpsTest.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.GnssMeasurement;
import android.location.GnssMeasurementsEvent;
import android.location.GnssStatus;
import android.util.AttributeSet;
import android.view.View;

/**
 * Sky plot: the horizon circle with 30° and 60° elevation rings, and one dot per satellite at its
 * azimuth and elevation, coloured by C/N0 (filled when used in the fix). The plot turns with the
 * device orientation passed to setSkyPosition.
 */
public class GpsSkyView extends View {
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint satPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Index i in all six arrays describes the same satellite; setGnssStatus always reallocates
     * them at one length n, which onDraw and the measurement matching rely on.
     */
    private float[] azimuths = new float[0];
    private float[] elevations = new float[0];
    private float[] cn0s = new float[0];
    private boolean[] used = new boolean[0];
    private int[] svids = new int[0];
    private int[] constellations = new int[0];
    /**
     * Degrees subtracted from every azimuth in onDraw; only setSkyPosition writes it, and reset
     * leaves it unchanged.
     */
    private double orientation;
    private float snrCn0InViewAvg = 0f;
    private float snrCn0UsedAvg = 0f;
    private boolean started;

    public GpsSkyView(Context context) {
        this(context, null);
    }

    public GpsSkyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(Color.GRAY);
        gridPaint.setStrokeWidth(2f);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(24f);
    }

    /** Clears all satellites. */
    public void reset() {
        azimuths = new float[0];
        elevations = new float[0];
        cn0s = new float[0];
        used = new boolean[0];
        svids = new int[0];
        constellations = new int[0];
        snrCn0InViewAvg = 0f;
        snrCn0UsedAvg = 0f;
        started = false;
        invalidate();
    }

    /** Stops drawing satellites until the next status arrives. */
    public void pause() {
        started = false;
        invalidate();
    }

    public void setGnssStatus(GnssStatus status) {
        int n = status.getSatelliteCount();
        azimuths = new float[n];
        elevations = new float[n];
        cn0s = new float[n];
        used = new boolean[n];
        svids = new int[n];
        constellations = new int[n];
        // Satellites with a C/N0 of 0 or less are left out of both averages; a used satellite
        // counts toward the used average only if its C/N0 is also positive.
        float inViewSum = 0f;
        int inViewCount = 0;
        float usedSum = 0f;
        int usedCount = 0;
        for (int i = 0; i < n; i++) {
            azimuths[i] = status.getAzimuthDegrees(i);
            elevations[i] = status.getElevationDegrees(i);
            cn0s[i] = status.getCn0DbHz(i);
            used[i] = status.usedInFix(i);
            svids[i] = status.getSvid(i);
            constellations[i] = status.getConstellationType(i);
            if (cn0s[i] > 0f) {
                inViewSum += cn0s[i];
                inViewCount++;
                if (used[i]) {
                    usedSum += cn0s[i];
                    usedCount++;
                }
            }
        }
        // Example: C/N0 values 40, 30 and 0, with only the first used, give an in-view average of
        // 35 and a used average of 40; with no positive value both become 0.
        snrCn0InViewAvg = inViewCount > 0 ? inViewSum / inViewCount : 0f;
        snrCn0UsedAvg = usedCount > 0 ? usedSum / usedCount : 0f;
        started = true;
        invalidate();
    }

    /** Raw measurements carry C/N0 per satellite; they refresh the colours of the satellites shown. */
    public void setGnssMeasurementEvent(GnssMeasurementsEvent event) {
        // Matching needs both svid and constellation because svids repeat across constellations; a
        // measurement without a match changes nothing, and the averages are not recomputed.
        for (GnssMeasurement m : event.getMeasurements()) {
            for (int i = 0; i < svids.length; i++) {
                if (svids[i] == m.getSvid() && constellations[i] == m.getConstellationType()) {
                    cn0s[i] = (float) m.getCn0DbHz();
                }
            }
        }
        invalidate();
    }

    /** The device orientation (bearing of the top of the screen) turns the plot. */
    public void setSkyPosition(double azimuth, double elevation) {
        orientation = azimuth;
        invalidate();
    }

    public float getSnrCn0InViewAvg() {
        return snrCn0InViewAvg;
    }

    public float getSnrCn0UsedAvg() {
        return snrCn0UsedAvg;
    }

    /** Red below 10 dB-Hz, orange to 20, yellow to 30, green above. */
    public int getCn0Color(float cn0) {
        // Each bound belongs to the band above it: 10.0 is orange and 30.0 is green.
        if (cn0 < 10f) {
            return Color.rgb(0xE5, 0x39, 0x35);
        } else if (cn0 < 20f) {
            return Color.rgb(0xFB, 0x8C, 0x00);
        } else if (cn0 < 30f) {
            return Color.rgb(0xFD, 0xD8, 0x35);
        }
        return Color.rgb(0x43, 0xA0, 0x47);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The 16 px margin keeps the outer ring inside the view; when the short side is 32 px or
        // less, the radius is not positive and nothing is drawn.
        float radius = Math.min(cx, cy) - 16f;
        if (radius <= 0) {
            return;
        }
        canvas.drawCircle(cx, cy, radius, gridPaint);
        // Radius maps linearly from elevation 90° at the centre to 0° at the edge, which puts 30°
        // at 2/3 of the radius and 60° at 1/3.
        canvas.drawCircle(cx, cy, radius * 2f / 3f, gridPaint);
        canvas.drawCircle(cx, cy, radius / 3f, gridPaint);
        canvas.drawText("N", cx, cy - radius + 24f, textPaint);
        if (!started) {
            return;
        }
        for (int i = 0; i < azimuths.length; i++) {
            // Example: azimuth 90° with orientation 90° gives 0 rad, so that satellite sits
            // straight above the centre.
            double az = Math.toRadians(azimuths[i] - orientation);
            // Elevation 90° gives r = 0 and 0° gives the full radius; a negative elevation lands
            // outside the horizon circle.
            float r = radius * (90f - elevations[i]) / 90f;
            float x = cx + (float) (r * Math.sin(az));
            // Subtracted because canvas y grows downward, so azimuth 0 points up and 90 points
            // right.
            float y = cy - (float) (r * Math.cos(az));
            satPaint.setColor(getCn0Color(cn0s[i]));
            satPaint.setStyle(used[i] ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(x, y, 12f, satPaint);
        }
    }
}
