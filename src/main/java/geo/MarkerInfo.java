/*
 * Bundles a map marker's AMap position, a text label and a MapInfo payload in package-visible
 * fields, which are set through plain setters.
 */
package geo;

import app.map.util.MapInfo;

import com.amap.api.maps.model.LatLng;

/**
 * 关键点
 */
public class MarkerInfo {
    LatLng position;
    String label;
    MapInfo data;

    public String getLabel() {
        return label;
    }

    public MapInfo getData() {
        return data;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setData(MapInfo data) {
        this.data = data;
    }
}
