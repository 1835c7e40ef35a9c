/*
 * A latitude/longitude pair with a selection flag and an integer type. DrawPath copies position,
 * selected and type, but the midpoints it computes carry only a position.
 */
package app.drawing;

import java.io.Serializable;

public class GeoPoint implements Serializable {

    private double latitude;
    private double longitude;
    private boolean selected;
    private int padding = 0;
    private int minCount = 2;
    private int maxCount = 3;
    /**
     * Copied by DrawPath.copyPoint; midpoints keep the default 0.
     */
    private int type;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
	
    public void setType(int type) {
        this.type = type;
    }

	public int getType() {
        return type;
    }

}
