/*
 * Draws a distance label at the midpoint of each segment of a map polyline and keeps the labels so
 * they can be cleared. setLatLngs rebuilds every label from the polyline's current points and
 * calls destroy first, so old labels never pile up; the isshow flag given at construction decides
 * whether it does anything.
 */
package com.zalronex.coordinatemap.Measure;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.Text;
import com.amap.api.maps.model.TextOptions;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DistanceTextLayer {
    private AMap aMap;
    private List<LatLng> latLngs;
    private List<Text> texts;
    /**
     * When false, setLatLngs returns at once and leaves any labels already on the map in place.
     */
    Boolean isshow = false;

    public DistanceTextLayer(AMap map,Boolean isshow) {
        aMap = map;
        texts = new ArrayList<Text>();
        this.isshow = isshow;
    }

    public void setLatLngs(Polyline polyline) {
        if (isshow) {
            destroy();
            this.latLngs = new ArrayList<>();
            latLngs = polyline.getPoints();
            for (int i = 0; i < latLngs.size(); i++) {
                // Segment i runs from point i-1 to point i, so n points give n-1 labels, and fewer
                // than two points give none.
                if (i > 0) {
                    LatLng midPoint = average(latLngs.get(i), latLngs.get(i - 1));
                    float distance = AMapUtils.calculateLineDistance(latLngs.get(i), latLngs.get(i - 1));
                    DecimalFormat df = new DecimalFormat("0.000");
                    String text = null;
                    // Below 1000 metres the value stays in metres, e.g. 850.25 becomes "850.250米";
                    // otherwise it is divided by 1000, so 1500 becomes "1.500千米".
                    if (distance < 1000) {
                        text = df.format(distance) + "米";
                    } else {
                        text = df.format(distance / 1000) + "千米";
                    }
                    TextOptions textOptions = new TextOptions().position(midPoint)
                            .text(text);
                    Text text2 = aMap.addText(textOptions);
                    texts.add(text2);

                }
            }
        }
    }


    public void destroy() {
        if (texts != null) {
            for (Text text : texts) {
                text.remove();
                text.destroy();
            }
            // Clearing the list lets the same layer draw labels again after destroy.
            texts.clear();
        }
    }

    public LatLng average(LatLng latLng1, LatLng latLng2) {
        return new LatLng((latLng1.latitude + latLng2.latitude) / 2, (latLng1.longitude + latLng2.longitude) / 2);

    }
}
