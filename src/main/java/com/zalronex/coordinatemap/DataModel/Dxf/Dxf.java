/*
 * Reads a DXF text stream as pairs of lines, a group code followed by its value, and turns each
 * finished entity in the ENTITIES section into a point, polyline or polygon record stored under
 * fileId through data. An entity is only complete when the next code 0 starts another, so read()
 * handles the previous entity each time it meets code 0. Old-style POLYLINE entities collect their
 * VERTEX entities until SEQEND closes them. Every coordinate passes through toLatLng, which adds
 * the local offsets and inverts the Gauss-Kruger projection to WGS84; points are then also
 * converted to GCJ-02. The whole import runs inside the constructor.
 */
package com.zalronex.coordinatemap.DataModel.Dxf;

import com.amap.api.maps.model.LatLng;
import com.zalronex.coordinatemap.Activity.data;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.circle.model.RoomCoordinate;
import app.drawing.GeoPoint;
import app.map.util.CoordinateCodec;
import geo.CoordConverter;
import geo.GaussKruger;
import payload.PointRecord;
import payload.PolygonRecord;
import payload.PolylineRecord;

/**
 * Imports the ENTITIES of an AutoCAD DXF drawing into a local file: POINT and TEXT as points,
 * LINE, open LWPOLYLINE/POLYLINE as polylines, closed ones as polygons. Drawing x is the easting
 * and y the northing of a Gauss-Kruger grid; with a local coordinate system the grid is shifted by
 * its diffX/diffY and projected with its central meridian, without one (the "2000" entry) the
 * central meridian comes from the zone prefix or the 2000 system in the coordinate list.
 */
public class Dxf {

    /**
     * Id of the local file that every created record is attached to.
     */
    private final long fileId;
    private final RoomCoordinate coordinate;
    /**
     * Fixed at construction: the coordinate's midLat when it is set, otherwise defaultMeridian().
     */
    private final double centralMeridian;

    public Dxf(long fileId, InputStream inputStream, RoomCoordinate coordinate) {
        this.fileId = fileId;
        this.coordinate = coordinate;
        this.centralMeridian = coordinate != null && coordinate.midLat != null ? coordinate.midLat : defaultMeridian();
        // Try-with-resources closes the reader and with it the caller's stream. An IOException
        // stops the import but keeps the records already created; a non-numeric group code throws
        // NumberFormatException out of the constructor, because only IOException is caught.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            read(reader);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static double defaultMeridian() {
        // Searches in list order and returns the first entry whose name contains "2000" and whose
        // midLat is set; when none matches, 120 is used.
        for (RoomCoordinate c : data.getRoomCoordinateDataList()) {
            if (c.name != null && c.name.contains("2000") && c.midLat != null) {
                return c.midLat;
            }
        }
        return 120;
    }

    /** One entity: its type and its group codes in order. */
    private static class Entity {
        String type;
        /**
         * Codes and values are parallel lists in file order, so a code that repeats, such as the
         * vertices of an LWPOLYLINE, keeps every occurrence.
         */
        final List<Integer> codes = new ArrayList<>();
        final List<String> values = new ArrayList<>();

        /**
         * Returns the first occurrence of the code only, or null when the code is absent.
         */
        String first(int code) {
            int i = codes.indexOf(code);
            return i < 0 ? null : values.get(i);
        }

        /**
         * A missing code reads as 0, so an entity without code 20 lands on northing 0; a
         * non-numeric value throws NumberFormatException.
         */
        double number(int code) {
            String v = first(code);
            return v == null ? 0 : Double.parseDouble(v);
        }
    }

    private void read(BufferedReader reader) throws IOException {
        boolean inEntities = false;
        Entity current = null;
        // Holds the open POLYLINE header between its VERTEX entities and SEQEND; vertices is
        // replaced with a new list, not cleared, when a new header arrives.
        Entity polyline = null;
        List<double[]> vertices = new ArrayList<>();
        String codeLine;
        while ((codeLine = reader.readLine()) != null) {
            // Each group takes two lines, so an odd last line with no value ends the loop and is
            // dropped.
            String value = reader.readLine();
            if (value == null) {
                break;
            }
            int code = Integer.parseInt(codeLine.trim());
            value = value.trim();
            // The section name comes as code 2 right after 0/SECTION; for example, "0 SECTION 2
            // ENTITIES" turns collection on and any other name turns it off.
            if (code == 2 && current != null && "SECTION".equals(current.type)) {
                inEntities = "ENTITIES".equals(value);
            }
            // Non-zero codes attach to the entity being built. Before the first code 0 there is
            // none, so those codes are dropped.
            if (code != 0) {
                if (current != null) {
                    current.codes.add(code);
                    current.values.add(value);
                }
                continue;
            }
            // This code 0 closes the current entity, which is handled only inside ENTITIES. The
            // SECTION entity itself reaches saveEntity and is ignored there.
            if (inEntities && current != null) {
                if ("POLYLINE".equals(current.type)) {
                    polyline = current;
                    vertices = new ArrayList<>();
                } else if ("VERTEX".equals(current.type) && polyline != null) {
                    // A VERTEX with no open header falls through to saveEntity, which ignores it.
                    vertices.add(new double[]{current.number(10), current.number(20)});
                } else if ("SEQEND".equals(current.type) && polyline != null) {
                    // Bit 1 of code 70 marks the shape as closed: 70 = 1 or 129 gives a polygon, 0
                    // gives a polyline. The header's layer (code 8) becomes the name.
                    saveShape(polyline.first(8), vertices, (((int) polyline.number(70)) & 1) == 1);
                    polyline = null;
                } else {
                    saveEntity(current);
                }
            }
            // This check runs after the entity has been handled, so the last entity before ENDSEC
            // is still saved.
            if ("ENDSEC".equals(value)) {
                inEntities = false;
            }
            // Every code 0 starts a new entity, including SECTION, ENDSEC and EOF markers.
            current = new Entity();
            current.type = value;
        }
    }

    private void saveEntity(Entity e) {
        switch (e.type) {
            case "POINT":
                // A POINT is named after its layer (code 8), while a TEXT or MTEXT is named after
                // its text (code 1).
                savePoint(e.first(8), e.number(10), e.number(20));
                break;
            case "TEXT":
            case "MTEXT":
                savePoint(e.first(1), e.number(10), e.number(20));
                break;
            case "LINE": {
                List<double[]> points = new ArrayList<>();
                // A LINE runs from the start point (10/20) to the end point (11/21).
                points.add(new double[]{e.number(10), e.number(20)});
                points.add(new double[]{e.number(11), e.number(21)});
                saveShape(e.first(8), points, false);
                break;
            }
            case "LWPOLYLINE": {
                List<double[]> points = new ArrayList<>();
                List<Double> xs = new ArrayList<>();
                // Each 20 is paired with the x at the same index: codes 10,20,10,20 give (x0,y0)
                // and (x1,y1). A 20 with no pending 10 is skipped.
                for (int i = 0; i < e.codes.size(); i++) {
                    if (e.codes.get(i) == 10) {
                        xs.add(Double.parseDouble(e.values.get(i)));
                    } else if (e.codes.get(i) == 20 && xs.size() > points.size()) {
                        points.add(new double[]{xs.get(points.size()), Double.parseDouble(e.values.get(i))});
                    }
                }
                saveShape(e.first(8), points, (((int) e.number(70)) & 1) == 1);
                break;
            }
            default:
                break;
        }
    }

    /** Drawing x (easting), y (northing) to WGS84 {lat, lng}. */
    private double[] toLatLng(double x, double y) {
        // diffX is added to the northing and diffY to the easting; for example, y = 3000 with
        // diffX = 100 gives a northing of 3100.
        double northing = y;
        double easting = x;
        if (coordinate != null) {
            northing += coordinate.diffX != null ? coordinate.diffX : 0;
            easting += coordinate.diffY != null ? coordinate.diffY : 0;
        }
        return GaussKruger.inverseProject(northing, easting, centralMeridian);
    }

    private void savePoint(String name, double x, double y) {
        double[] ll = toLatLng(x, y);
        // Locale.US forces a dot as the decimal separator on any device locale, and the pattern
        // keeps seven decimals.
        DecimalFormat format = new DecimalFormat("0.0000000", DecimalFormatSymbols.getInstance(Locale.US));
        LatLng gcj = CoordConverter.toGcj02(ll[0], ll[1], 0);
        PointRecord record = new PointRecord();
        record.name = name;
        // The raw drawing values are kept here: latitude holds y and longitude holds x, not
        // degrees.
        record.latitude = String.valueOf(y);
        record.longitude = String.valueOf(x);
        record.wgsLatitude = format.format(ll[0]);
        record.wgsLongitude = format.format(ll[1]);
        record.gcjLatitude = format.format(gcj.latitude);
        record.gcjLongitude = format.format(gcj.longitude);
        record.show = true;
        data.createRoomPointData(fileId, record);
    }

    private void saveShape(String name, List<double[]> xy, boolean closed) {
        // A shape with fewer than two vertices creates nothing.
        if (xy.size() < 2) {
            return;
        }
        List<GeoPoint> points = new ArrayList<>();
        for (double[] p : xy) {
            double[] ll = toLatLng(p[0], p[1]);
            GeoPoint point = new GeoPoint();
            point.setLatitude(ll[0]);
            point.setLongitude(ll[1]);
            points.add(point);
        }
        if (closed) {
            // A closed shape repeats its first point at the end, so 4 vertices are stored as 5
            // points.
            points.add(points.get(0));
            PolygonRecord record = new PolygonRecord();
            record.label = name;
            record.comment = CoordinateCodec.formatPoints(points, 0);
            record.step = 5;
            record.quantity = 0xFF0000FF;
            record.index = 0x0F0000FF;
            record.enabled = true;
            data.createPolygon(fileId, record);
        } else {
            PolylineRecord record = new PolylineRecord();
            record.url = name;
            record.host = CoordinateCodec.formatPoints(points, 0);
            record.position = 5;
            record.code = 0xFF0000FF;
            record.visible = true;
            data.createPolyline(fileId, record);
        }
    }
}
