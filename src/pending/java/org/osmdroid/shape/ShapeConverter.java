/*
 * Reads an ESRI shapefile record by record and stores each shape through data's create methods
 * under the given Files entry. Points become PointData with latitude and longitude as strings.
 * Each part of a polyline or polygon becomes its own SqlPolyline or SqlPolygon with width 5, and
 * polygon parts are closed by repeating their first point. Only X and Y are read, so Z and M
 * values are dropped, and other shape types are skipped. The two-argument convert relaxes the
 * point-count check and then delegates to the three-argument one, which opens and closes the
 * stream.
 */
package org.osmdroid.shape;

import android.util.Log;

import com.zalronex.coordinatemap.Activity.data;
import com.zalronex.coordinatemap.Class.StringToPoint;
import com.zalronex.greendao.Files;
import com.zalronex.greendao.PointData;
import com.zalronex.greendao.SqlPolygon;
import com.zalronex.greendao.SqlPolyline;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.nocrala.tools.gis.data.esri.shapefile.ShapeFileReader;
import org.nocrala.tools.gis.data.esri.shapefile.ValidationPreferences;
import org.nocrala.tools.gis.data.esri.shapefile.shape.AbstractShape;
import org.nocrala.tools.gis.data.esri.shapefile.shape.shapes.PointMShape;
import org.nocrala.tools.gis.data.esri.shapefile.shape.shapes.PointShape;
import org.nocrala.tools.gis.data.esri.shapefile.shape.shapes.PointZShape;
import org.nocrala.tools.gis.data.esri.shapefile.shape.shapes.PolygonMShape;
import org.nocrala.tools.gis.data.esri.shapefile.shape.shapes.PolygonShape;
import org.nocrala.tools.gis.data.esri.shapefile.shape.shapes.PolygonZShape;
import org.nocrala.tools.gis.data.esri.shapefile.shape.shapes.PolylineMShape;
import org.nocrala.tools.gis.data.esri.shapefile.shape.shapes.PolylineShape;
import org.nocrala.tools.gis.data.esri.shapefile.shape.shapes.PolylineZShape;
import org.osmdroid.util.GeoPoint;

public class ShapeConverter
{
    FileInputStream is = null;
    FileInputStream dbfInputStream = null;
    ShapeFileReader r = null;

    /**
     * Exceptions from opening or reading the file are logged below and rethrown, so callers learn
     * when the import stopped partway. Shapes handled before the failure have already been passed
     * to data.
     */
    public static void convert(Files files,File file, ValidationPreferences pre) throws Exception
    {


        // Declared outside the try so the finally block can reach it; it stays null if the
        // FileInputStream constructor throws.
        FileInputStream stream = null;
        // never opened; closing it below always fails and is ignored
        FileInputStream dbfStream = null;
        try
        {
            // Opening the file happens inside the try, so a missing or unreadable file takes the
            // same log-and-rethrow path as a read error.
            stream = new FileInputStream(file);
            // The reader pulls records from the stream one at a time, and the preferences decide
            // which checks it applies while reading, such as the per-shape point limit that the
            // two-argument overload lifts.
            ShapeFileReader shapeReader = new ShapeFileReader(stream, pre);
            AbstractShape shape;
            // next() returns null once the records run out, which ends the loop. Each shape is
            // stored as soon as it is read, so rows reach data in the order the records appear in
            // the file.
            while ((shape = shapeReader.next()) != null)
            {
                // Each case casts to the subclass that matches the declared type, which relies on
                // the reader having built that subclass for the record.
                switch (shape.getShapeType())
                {
                    // Coordinates are stored as read, with no reprojection, and Y goes to
                    // latitude. For example, X=10.5 and Y=47.2 store latitude "47.2" and longitude
                    // "10.5".
                    case POINT:
                    {
                        PointShape pointShape = (PointShape) shape;
                        PointData pointData=new PointData();
                        pointData.setWgslatitude(String.valueOf(pointShape.getY()));
                        pointData.setWgslongitude(String.valueOf(pointShape.getX()));
                        data.createPointData(files, pointData);

                    }
                    break;
                    // Handled like POINT, and the record's Z value is never read.
                    case POINT_Z:
                    {
                        PointZShape pointShape = (PointZShape) shape;
                        PointData pointData=new PointData();
                        pointData.setWgslatitude(String.valueOf(pointShape.getY()));
                        pointData.setWgslongitude(String.valueOf(pointShape.getX()));
                        data.createPointData(files, pointData);
                    }
                    break;
                    // Handled like POINT, and the measure value is never read.
                    case POINT_M:
                    {
                        PointMShape pointShape = (PointMShape) shape;
                        PointData pointData=new PointData();
                        pointData.setWgslatitude(String.valueOf(pointShape.getY()));
                        pointData.setWgslongitude(String.valueOf(pointShape.getX()));
                        data.createPointData(files, pointData);

                    }
                    break;

                    // A polyline with several parts is stored as several separate SqlPolyline
                    // rows, one per part, each with the fixed width 5.
                    case POLYLINE:
                    {
                        PolylineShape polylineShape = (PolylineShape) shape;
                        for (int i = 0; i < polylineShape.getNumberOfParts(); ++i)
                        {
                            org.nocrala.tools.gis.data.esri.shapefile.shape.PointData[] points = polylineShape.getPointsOfPart(i);
                            SqlPolyline polyline = new SqlPolyline();
                            List<GeoPoint> geoPoints = new ArrayList<>();
                            for (org.nocrala.tools.gis.data.esri.shapefile.shape.PointData point : points)
                            {
                                // GeoPoint takes latitude first, hence getY() before getX().
                                geoPoints.add(new GeoPoint(point.getY(), point.getX()));
                            }
                            // The points are kept in file order, so a line A, B, C is stored
                            // as A, B, C.
                            polyline.setWidth(5);
                            polyline.setPoints(StringToPoint.getGeoPoints(geoPoints, 0));
                            data.createPolyline(files, polyline);
                        }
                    }
                    break;
                    // Same steps as POLYLINE apart from the cast, and the measures are dropped.
                    case POLYLINE_M:
                    {
                        PolylineMShape polylineMShape = (PolylineMShape) shape;
                        for (int i = 0; i < polylineMShape.getNumberOfParts(); ++i)
                        {
                            org.nocrala.tools.gis.data.esri.shapefile.shape.PointData[] pointDatas = polylineMShape.getPointsOfPart(i);
                            SqlPolyline polyline = new SqlPolyline();
                            List<GeoPoint> geoPoints = new ArrayList<>();
                            for (org.nocrala.tools.gis.data.esri.shapefile.shape.PointData point : pointDatas)
                            {
                                geoPoints.add(new GeoPoint(point.getY(), point.getX()));
                            }
                            polyline.setWidth(5);
                            polyline.setPoints(StringToPoint.getGeoPoints(geoPoints, 0));
                            data.createPolyline(files,polyline);
                        }
                    }
                    break;
                    // Same steps as POLYLINE apart from the cast, and the Z values are dropped.
                    case POLYLINE_Z:
                    {
                        PolylineZShape polylineZShape = (PolylineZShape) shape;
                        for (int i = 0; i < polylineZShape.getNumberOfParts(); ++i)
                        {
                            org.nocrala.tools.gis.data.esri.shapefile.shape.PointData[] pointDatas = polylineZShape.getPointsOfPart(i);
                            SqlPolyline polyline = new SqlPolyline();
                            List<GeoPoint> geoPoints = new ArrayList<>();
                            for (org.nocrala.tools.gis.data.esri.shapefile.shape.PointData point : pointDatas)
                            {
                                geoPoints.add(new GeoPoint(point.getY(), point.getX()));
                            }
                            polyline.setWidth(5);
                            polyline.setPoints(StringToPoint.getGeoPoints(geoPoints, 0));
                            data.createPolyline(files,polyline);

                        }
                    }
                    break;
                    // Each part, or ring, becomes its own SqlPolygon, so a polygon with a hole is
                    // stored as two separate polygons rather than one polygon with a hole.
                    case POLYGON:
                    {
                        PolygonShape polygonShape = (PolygonShape) shape;
                        for (int i = 0; i < polygonShape.getNumberOfParts(); ++i)
                        {
                            org.nocrala.tools.gis.data.esri.shapefile.shape.PointData[] pointDatas = polygonShape.getPointsOfPart(i);
                            SqlPolygon polygon = new SqlPolygon();
                            List<GeoPoint> geoPoints = new ArrayList<>();
                            // Logs this part's point count under a debug tag before the points are
                            // copied.
                            Log.d("shpyy",String.valueOf(pointDatas.length));
                            for (org.nocrala.tools.gis.data.esri.shapefile.shape.PointData point : pointDatas)
                            {
                                geoPoints.add(new GeoPoint(point.getY(), point.getX()));
                            }
                            // Appends the first point so the stored list ends where it starts, so
                            // a part A, B, C is stored as A, B, C, A. A part with no points makes
                            // get(0) throw IndexOutOfBoundsException, which the catch below logs
                            // and rethrows, ending the import.
                            geoPoints.add(geoPoints.get(0));
                            polygon.setWidth(5);
                            polygon.setPoints(StringToPoint.getGeoPoints(geoPoints, 0));
                            data.createPolygon(files,polygon);
                            geoPoints.clear();

                        }
                    }
                    break;
                    // Same steps as POLYGON apart from the cast, and the measure values are not
                    // read.
                    case POLYGON_M:
                    {
                        PolygonMShape polygonMShape = (PolygonMShape) shape;
                        for (int i = 0; i < polygonMShape.getNumberOfParts(); ++i)
                        {
                            org.nocrala.tools.gis.data.esri.shapefile.shape.PointData[] pointDatas = polygonMShape.getPointsOfPart(i);
                            SqlPolygon polygon = new SqlPolygon();
                            Log.d("shpYx",String.valueOf(pointDatas.length));
                            List<GeoPoint> geoPoints = new ArrayList<>();
                            for (org.nocrala.tools.gis.data.esri.shapefile.shape.PointData point : pointDatas)
                            {
                                geoPoints.add(new GeoPoint(point.getY(), point.getX()));
                            }
                            geoPoints.add(geoPoints.get(0));
                            polygon.setWidth(5);
                            polygon.setPoints(StringToPoint.getGeoPoints(geoPoints, 0));
                            data.createPolygon(files,polygon);
                        }
                    }
                    break;
                    // Same steps as POLYGON apart from the cast, and the Z values are not read.
                    case POLYGON_Z:
                    {
                        PolygonZShape polygonZShape = (PolygonZShape) shape;
                        for (int i = 0; i < polygonZShape.getNumberOfParts(); ++i)
                        {
                            // Logs the shape's total part count, repeated once on every pass of
                            // the loop.
                            Log.d("shpY",String.valueOf(polygonZShape.getNumberOfParts()));
                            org.nocrala.tools.gis.data.esri.shapefile.shape.PointData[] pointDatas = polygonZShape.getPointsOfPart(i);
                            SqlPolygon polygon = new SqlPolygon();
                            List<GeoPoint> geoPoints = new ArrayList<>();
                            for (org.nocrala.tools.gis.data.esri.shapefile.shape.PointData point : pointDatas)
                            {
                                geoPoints.add(new GeoPoint(point.getY(), point.getX()));
                            }
                            geoPoints.add(geoPoints.get(0));
                            polygon.setWidth(5);
                            polygon.setPoints(StringToPoint.getGeoPoints(geoPoints, 0));
                            data.createPolygon(files,polygon);
                        }

                    }
                    break;
                    // Any other type, such as multipoint or null shapes, is skipped without
                    // storing anything and without raising an error.
                    default:
                    break;
                }

            }

        } catch (Exception e)
        {
            // The stack trace and message are logged first, and then the same exception object is
            // rethrown, so the caller sees its original type and message.
            e.printStackTrace();
            Log.d("shp", e.getMessage());
            throw e;
        } finally
        {
            try
            {
                // A close failure is caught here so it does not replace an exception already
                // leaving the method. That includes the NullPointerException raised when the file
                // never opened and stream is still null.
                stream.close();
            } catch (Exception e)
            {
                Log.d("shp", e.getMessage());
            }
            try
            {
                dbfStream.close();
            } catch (Exception e)
            {
            }
        }
    }

    /**
     * Reads with the library's default validation except that the number of points per shape is
     * unlimited, so long lines and large rings are not rejected for size.
     */
    public static void convert(Files files,File file) throws Exception
    {
        ValidationPreferences pre = new ValidationPreferences();
        // This must be set before the reader is created, because the preferences are passed into
        // the ShapeFileReader constructor.
        pre.setAllowUnlimitedNumberOfPointsPerShape(true);
        convert(files,file, pre);

    }

}
