/*
 * Places a rotated distance badge as a flat marker beside each segment of a map polyline.
 * drawPolyline removes the previous badges, projects every vertex to screen pixels, and passes
 * each consecutive pair to drawSegmentLabel together with the vertices just before and after it.
 * drawSegmentLabel measures the ground length and the on-screen length, then sizes and draws the
 * badge bitmap. It picks the less crowded side of the segment through labelPosition and
 * scoreLabelPosition, rotates the bitmap and adds the marker. Markers and their bitmap descriptors
 * are kept in two lists so clearMarkers can remove and recycle them together.
 */
package app.drawing;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DistanceLabelOverlay
{
    private final AMap map;
    /**
     * Markers added by drawSegmentLabel; clearMarkers removes them from the map and empties this
     * list.
     */
    private final List markers = new ArrayList();
    /**
     * Descriptors backing those markers, recycled in clearMarkers; one is added only when its
     * marker was actually created.
     */
    private final List descriptors = new ArrayList();
    /**
     * When false, drawPolyline only clears existing badges and adds none.
     */
    private final boolean enabled;
    /**
     * Screen density from the system display metrics, used throughout to turn dp sizes into
     * pixels.
     */
    private final float density = Resources.getSystem()
            .getDisplayMetrics()
            .density;

    public DistanceLabelOverlay(AMap paramAMap, Boolean paramBoolean)
    {
        this.map = paramAMap;
        this.enabled = paramBoolean.booleanValue();
    }

    private void drawSegmentLabel(LatLng paramLatLng1, LatLng paramLatLng2, Point paramPoint1, Point paramPoint2, Point paramPoint3, Point paramPoint4)
    {
        // Ground distance in metres between the two coordinates; a zero-length segment gets no
        // badge.
        float f1 = AMapUtils.calculateLineDistance(paramLatLng1, paramLatLng2);
        if (f1 <= 0.0F)
            return;
        float f2 = screenDistance(paramPoint1, paramPoint2);
        // segments shorter than a pixel on screen get no label
        if (f2 <= 1.0F)
            return;
        String str = formatDistance(f1);
        float f3 = labelRotation(paramPoint1, paramPoint2);
        float f4 = bitmapScale(f2);
        Bitmap localBitmap1 = createLabelBitmap(str, f4, textScale(f2));
        // The position is computed from the bitmap size before rotation, so clearance is judged on
        // the unrotated badge.
        PointF localPointF = labelPosition(paramPoint1, paramPoint2, paramPoint3, paramPoint4, localBitmap1.getWidth(), localBitmap1.getHeight(), f4);
        // rotateBitmap returns the same instance for near-zero angles, so the source bitmap is
        // recycled only when a separate rotated copy exists.
        Bitmap localBitmap2 = rotateBitmap(localBitmap1, f3);
        if (localBitmap2 != localBitmap1)
            localBitmap1.recycle();
        BitmapDescriptor localBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(localBitmap2);
        AMap localAMap = this.map;
        // The chosen pixel position is converted back to a coordinate; the centre anchor keeps the
        // badge centred there even though rotation enlarges the bitmap.
        Point localPoint = new Point(Math.round(localPointF.x), Math.round(localPointF.y));
        Marker localMarker = localAMap.addMarker(new MarkerOptions().position(localAMap.getProjection().fromScreenLocation(localPoint)).anchor(0.5F, 0.5F).icon(localBitmapDescriptor));
        // If the map returns no marker, the descriptor is recycled at once, because neither list
        // will track it.
        if (localMarker == null)
        {
            localBitmapDescriptor.recycle();
            return;
        }
        // Badges ignore taps and are flat, so they lie on the map plane.
        localMarker.setClickable(false);
        localMarker.setFlat(true);
        this.markers.add(localMarker);
        this.descriptors.add(localBitmapDescriptor);
    }

    // Draws the distance text on a rounded, shadowed badge.
    private Bitmap createLabelBitmap(String paramString, float paramFloat1, float paramFloat2)
    {
        // paramFloat1 is the bitmap scale and paramFloat2 the text scale passed by
        // drawSegmentLabel; the text is 12 dp times the bitmap scale.
        Paint localPaint = new Paint(1);
        localPaint.setColor(-15656921);
        localPaint.setTextSize(this.density * 12.0F * paramFloat1);
        localPaint.setFakeBoldText(true);
        Rect localRect = new Rect();
        localPaint.getTextBounds(paramString, 0, paramString.length(), localRect);
        float f1 = this.density;
        float f2 = 0.18F * paramFloat2;
        // f8 is a margin kept clear on every side so the offset shadow fits inside the bitmap; f9
        // is the border width, never below one pixel.
        float f8 = 3.0F * f1 * paramFloat1 * (0.82F + f2);
        float f9 = Math.max(1.0F, f1 * (f2 + 0.78F));
        // Badge width is the text width plus 10 dp of scaled padding per side, but never below a
        // scaled 56 dp minimum, so a short label still gets a wide pill.
        float f10 = Math.max(localRect.width() + 10.0F * f1 * paramFloat1 * paramFloat2 * 2.0F, 56.0F * f1 * paramFloat1 * (0.24F * paramFloat2 + 0.76F));
        float f3 = f8 * 2.0F;
        int i = (int)Math.ceil(f10 + f3);
        // Height is the text height plus scaled vertical padding on both sides plus both margins;
        // both sizes are rounded up to whole pixels.
        int j = (int)Math.ceil(localRect.height() + 6.0F * f1 * paramFloat1 * (0.1F * paramFloat2 + 0.9F) * 2.0F + f3);
        Bitmap localBitmap = Bitmap.createBitmap(i, j, Bitmap.Config.ARGB_8888);
        Canvas localCanvas = new Canvas(localBitmap);
        RectF localRectF = new RectF(f8, f8, i - f8, j - f8);
        float f11 = this.density * 14.0F * paramFloat1 * (0.2F * paramFloat2 + 0.8F);
        Paint localPaint1 = new Paint(1);
        localPaint1.setColor(336533290);
        float f4 = this.density;
        // The shadow is the same rounded rect shifted down by one scaled dp and drawn before the
        // fill, so only its lower edge shows.
        localCanvas.drawRoundRect(new RectF(localRectF.left, localRectF.top + f4 * paramFloat1, localRectF.right, localRectF.bottom + f4 * paramFloat1), f11, f11, localPaint1);
        Paint localPaint2 = new Paint(1);
        localPaint2.setColor(-134415107);
        localCanvas.drawRoundRect(localRectF, f11, f11, localPaint2);
        Paint localPaint3 = new Paint(1);
        localPaint3.setColor(526677131);
        localPaint3.setStyle(Paint.Style.STROKE);
        localPaint3.setStrokeWidth(f9);
        localCanvas.drawRoundRect(localRectF, f11, f11, localPaint3);
        // This baseline centres the glyphs vertically: ascent is negative, so subtracting half of
        // descent plus ascent puts the baseline just below the centre.
        float f12 = localRectF.centerY() - (localPaint.descent() + localPaint.ascent()) / 2.0F;
        localCanvas.drawText(paramString, localRectF.centerX() - localPaint.measureText(paramString) / 2.0F, f12, localPaint);
        return localBitmap;
    }

    private String formatDistance(float paramFloat)
    {
        // Example: 1234.5 gives "1.23千米", while 999.6 stays in metres and becomes "1000米", because
        // the test uses the unrounded value.
        if (paramFloat >= 1000.0F)
            return new DecimalFormat("0.00").format(paramFloat / 1000.0F) + "千米";
        return Math.round(paramFloat) + "米";
    }

    private float screenDistance(Point paramPoint1, Point paramPoint2)
    {
        return (float)Math.hypot(paramPoint2.x - paramPoint1.x, paramPoint2.y - paramPoint1.y);
    }

    private float pointDistance(PointF paramPointF, Point paramPoint)
    {
        return (float)Math.hypot(paramPoint.x - paramPointF.x, paramPoint.y - paramPointF.y);
    }

    private float segmentDistance(PointF paramPointF, Point paramPoint1, Point paramPoint2)
    {
        // Projects the point onto the segment and clamps the parameter to 0..1 so the nearest
        // point stays on the segment; a zero-length segment falls back to the distance to its
        // first point.
        float f1 = paramPoint2.x - paramPoint1.x;
        float f2 = paramPoint2.y - paramPoint1.y;
        float f3 = f1 * f1 + f2 * f2;
        if (f3 <= 0.0F)
            return pointDistance(paramPointF, paramPoint1);
        float f4 = Math.max(0.0F, Math.min(1.0F, ((paramPointF.x - paramPoint1.x) * f1 + (paramPointF.y - paramPoint1.y) * f2) / f3));
        float f5 = paramPoint1.x + f4 * f1;
        float f6 = paramPoint1.y + f4 * f2;
        return (float)Math.hypot(paramPointF.x - f5, paramPointF.y - f6);
    }

    public void clearMarkers()
    {
        // Removes every tracked marker from the map, then recycles each descriptor; both lists end
        // empty, so a second call does nothing.
        Iterator localIterator1 = this.markers.iterator();
        while (localIterator1.hasNext())
            ((Marker)localIterator1.next()).remove();
        this.markers.clear();
        Iterator localIterator2 = this.descriptors.iterator();
        while (localIterator2.hasNext())
            ((BitmapDescriptor)localIterator2.next()).recycle();
        this.descriptors.clear();
    }

    public void drawPolyline(Polyline paramPolyline)
    {
        // Old badges are cleared even when drawing is disabled or the polyline is null, so stale
        // labels never outlive a redraw.
        clearMarkers();
        if ((!this.enabled) || (paramPolyline == null))
            return;
        List localList = paramPolyline.getPoints();
        if ((localList == null) || (localList.size() < 2))
            return;
        // Every vertex is projected once up front so neighbouring segments can reuse the same
        // screen points.
        ArrayList localArrayList = new ArrayList(localList.size());
        Iterator localIterator = localList.iterator();
        while (localIterator.hasNext())
        {
            LatLng localLatLng = (LatLng)localIterator.next();
            localArrayList.add(this.map.getProjection().toScreenLocation(localLatLng));
        }
        int i = 1;
        while (i < localList.size())
        {
            LatLng localLatLng1 = (LatLng)localList.get(i - 1);
            LatLng localLatLng2 = (LatLng)localList.get(i);
            if ((localLatLng1 != null) && (localLatLng2 != null))
            {
                Point localPoint3;
                // The neighbours are the vertex before this segment's start (none for the first
                // segment) and the vertex after its end (none for the last); they keep the badge
                // clear of adjacent segments.
                if (i >= 2)
                    localPoint3 = (Point)localArrayList.get(i - 2);
                else
                    localPoint3 = null;
                int j = i + 1;
                Point localPoint4 = null;
                if (j < localArrayList.size())
                    localPoint4 = (Point)localArrayList.get(j);
                drawSegmentLabel(localLatLng1, localLatLng2, (Point)localArrayList.get(i - 1), (Point)localArrayList.get(i), localPoint3, localPoint4);
            }
            i++;
        }
    }

    // Angle of the segment, kept within -90..90 degrees so text never reads upside down.
    private float labelRotation(Point paramPoint1, Point paramPoint2)
    {
        float f1 = paramPoint2.x - paramPoint1.x;
        // Screen y grows downward, so atan2 yields clockwise angles. For example, dx = -10 and dy
        // = -10 give -135, which becomes 45 so the text still reads left to right.
        float f2 = (float)Math.toDegrees(Math.atan2((float)(paramPoint2.y - paramPoint1.y), f1));
        if (f2 > 90.0F)
            return f2 - 180.0F;
        if (f2 < -90.0F)
            return f2 + 180.0F;
        return f2;
    }

    private Bitmap rotateBitmap(Bitmap paramBitmap, float paramFloat)
    {
        if (paramBitmap == null)
            return paramBitmap;
        // Near-zero angles return the same bitmap, and drawSegmentLabel relies on that identity
        // check to avoid recycling a bitmap it still uses.
        if (Math.abs(paramFloat) < 0.01F)
            return paramBitmap;
        Matrix localMatrix = new Matrix();
        localMatrix.postRotate(paramFloat);
        return Bitmap.createBitmap(paramBitmap, 0, 0, paramBitmap.getWidth(), paramBitmap.getHeight(), localMatrix, true);
    }

    private float bitmapScale(float paramFloat)
    {
        // Linear ramp from 0.68 at 34 dp of screen length to 1.0 at 92 dp; with density 2, a
        // length of 126 px gives 0.68 + 0.32 * 58/116 = 0.84.
        float f1 = 34.0F * this.density;
        float f2 = 92.0F * this.density;
        if (paramFloat <= f1)
            return 0.68F;
        if (paramFloat >= f2)
            return 1.0F;
        return 0.68F + 0.32F * ((paramFloat - f1) / (f2 - f1));
    }

    private float textScale(float paramFloat)
    {
        // Same shape, from 0.72 at 52 dp to 1.0 at 84 dp; with density 2, a length of 136 px gives
        // 0.72 + 0.28 * 32/64 = 0.86.
        float f1 = 52.0F * this.density;
        float f2 = 84.0F * this.density;
        if (paramFloat <= f1)
            return 0.72F;
        if (paramFloat >= f2)
            return 1.0F;
        return (paramFloat - f1) / (f2 - f1) * 0.27999997F + 0.72F;
    }

    // Picks the side of the segment where the label overlaps the neighbouring segments least.
    private PointF labelPosition(Point paramPoint1, Point paramPoint2, Point paramPoint3, Point paramPoint4, int paramInt1, int paramInt2, float paramFloat)
    {
        float f1 = paramPoint2.x - paramPoint1.x;
        float f2 = paramPoint2.y - paramPoint1.y;
        float f3 = (float)Math.hypot(f1, f2);
        float f4 = (paramPoint1.x + paramPoint2.x) / 2.0F;
        float f5 = (paramPoint1.y + paramPoint2.y) / 2.0F;
        // The offset from the midpoint is at least 14 dp (scaled) and at least about half the
        // badge height plus 4 dp, so the badge does not sit on the line.
        float f6 = Math.max(14.0F * this.density * (0.1F * paramFloat + 0.9F), paramInt2 * 0.48F + this.density * 4.0F);
        // (-dy, dx) / length is the unit normal; the length is above 1 px because drawSegmentLabel
        // already rejected shorter segments.
        float f7 = -f2 / f3 * f6;
        float f8 = f1 / f3 * f6;
        PointF localPointF1 = new PointF(f7 + f4, f8 + f5);
        PointF localPointF2 = new PointF(f4 - f7, f5 - f8);
        float f11 = scoreLabelPosition(localPointF1, paramPoint1, paramPoint2, paramPoint3, paramPoint4, paramInt1, paramInt2);
        float f12 = scoreLabelPosition(localPointF2, paramPoint1, paramPoint2, paramPoint3, paramPoint4, paramInt1, paramInt2);
        // Scores within 0.5 of each other count as a tie, and the candidate higher on screen
        // (smaller y) wins; otherwise the higher score wins.
        if (Math.abs(f11 - f12) < 0.5F ? localPointF1.y <= localPointF2.y : f11 > f12)
            return localPointF1;
        return localPointF2;
    }

    // Higher is better: far from the previous and next segments, penalised when too close.
    private float scoreLabelPosition(PointF paramPointF, Point paramPoint1, Point paramPoint2, Point paramPoint3, Point paramPoint4, int paramInt1, int paramInt2)
    {
        // f5 is the clearance below which a penalty applies: 0.62 of the badge height, but at
        // least 10 dp.
        float f5 = Math.max(paramInt2 * 0.62F, this.density * 10.0F);
        // f1 starts at the float maximum and ends as the smallest distance to either neighbouring
        // segment or its far vertex.
        float f1 = 3.4028235E+38F;
        float f2 = 0.0F;
        float f3;
        int i;
        if (paramPoint3 != null)
        {
            float f6 = segmentDistance(paramPointF, paramPoint3, paramPoint1);
            float f7 = pointDistance(paramPointF, paramPoint3);
            f1 = Math.min(3.4028235E+38F, Math.min(f6, f7));
            // Each neighbour adds its segment distance plus 0.35 of its far-vertex distance, and
            // raises the divisor by 2.
            f3 = f7 * 0.35F + 0.0F + f6;
            i = 2;
        }
        else
        {
            i = 0;
            f3 = 0.0F;
        }
        if (paramPoint4 != null)
        {
            float f6 = segmentDistance(paramPointF, paramPoint2, paramPoint4);
            float f7 = pointDistance(paramPointF, paramPoint4);
            f1 = Math.min(f1, Math.min(f6, f7));
            f3 += f7 * 0.35F + f6;
            i += 2;
        }
        // With no neighbours only the -0.01 * y term remains, so the upper candidate wins.
        if (i == 0)
            return -paramPointF.y * 0.01F;
        // The score is 3 times the clearance, plus the averaged distance, minus 6 per pixel of
        // shortfall below f5, minus small width and y terms. The width term is equal for both
        // candidates of one label, so it never changes the choice.
        return f1 * 3.0F + f3 / i - (f1 < f5 ? (f5 - f1) * 6.0F : f2) - paramInt1 * 0.01F - paramPointF.y * 0.01F;
    }
}
