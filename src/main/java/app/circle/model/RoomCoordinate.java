/*
 * Plain mutable holder for one stored coordinate-system row; callers read and write the public
 * fields directly.
 */
package app.circle.model;

/**
 * A row of COORDINATE_DATA (a local coordinate system), fields as CoordinateDaoImpl binds them.
 */
public class RoomCoordinate {
    public Long id;
    public Double diffX;
    public Double diffY;
    public Double lat;
    public Double lon;
    public Double midLat;
    public String name;
    public Double x;
    public Double y;

    public RoomCoordinate() {
    }
}
