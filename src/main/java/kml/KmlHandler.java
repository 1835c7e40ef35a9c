/*
 * Parses a KML file, or the first .kml entry of a KMZ archive, into a DOM that the handler holds.
 * Its Parser then walks every Placemark and writes points, lines and polygons to local storage
 * through data. One of the two loaders must run first, because parse does nothing without a
 * document and each load replaces the previous one. Points are stored as formatted WGS84 and
 * GCJ-02 texts. Lines and polygons are stored as encoded point strings with a fixed width and
 * colours.
 */
package kml;

import com.amap.api.maps.model.LatLng;
import com.zalronex.coordinatemap.Activity.data;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import app.drawing.GeoPoint;
import app.map.util.CoordinateCodec;
import geo.CoordConverter;
import payload.PointRecord;
import payload.PolygonRecord;
import payload.PolylineRecord;

/**
 * Reads a KML document (or the first .kml inside a KMZ) and stores its placemarks: Point as a
 * point, LineString as a polyline, Polygon (outer ring) as a polygon. KML coordinates are WGS84
 * "lon,lat[,alt]".
 */
public class KmlHandler {

    /**
     * This stays null until loadKml or loadKmz succeeds. Parser.parse reads the field directly.
     */
    private Document document;
    /**
     * The Parser is stateless and reaches the document through the handler passed to parse.
     */
    private final Parser parser = new Parser();

    public Parser getParser() {
        return parser;
    }

    public void loadKml(File file) throws Exception {
        // The default factory is not namespace-aware, so tag names are matched literally, with any
        // prefix included.
        document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
    }

    public void loadKmz(File file) throws Exception {
        try (ZipFile zip = new ZipFile(file)) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                // Takes the first non-directory entry, in zip order, whose name ends in .kml in
                // any case. Any further KML entries are ignored.
                if (!entry.isDirectory() && entry.getName().toLowerCase().endsWith(".kml")) {
                    try (InputStream in = zip.getInputStream(entry)) {
                        document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
                    }
                    return;
                }
            }
        }
        // This is reached only when no entry matched, and the previously loaded document stays in
        // place.
        throw new IOException("KMZ 中没有 KML 文件");
    }

    public static class Parser {

        /**
         * Stores every placemark of the handler's document into the local file fileId. The
         * importer passes null for onlineFileId.
         */
        public void parse(long fileId, Long onlineFileId, KmlHandler handler) {
            if (handler.document == null) {
                return;
            }
            // getElementsByTagName searches all descendants, so Placemarks inside Folders or
            // Documents are found too.
            NodeList placemarks = handler.document.getElementsByTagName("Placemark");
            for (int i = 0; i < placemarks.getLength(); i++) {
                Element placemark = (Element) placemarks.item(i);
                // The name and description come only from direct children of the Placemark, and
                // each is null when absent.
                String name = childText(placemark, "name");
                String description = childText(placemark, "description");
                // elements() also searches descendants, so every Point in a MultiGeometry becomes
                // its own stored point with the placemark's name. Only the first tuple of each
                // Point is used.
                for (Element point : elements(placemark, "Point")) {
                    List<double[]> coords = coordinates(point);
                    if (!coords.isEmpty()) {
                        savePoint(fileId, name, description, coords.get(0));
                    }
                }
                for (Element line : elements(placemark, "LineString")) {
                    List<GeoPoint> points = geoPoints(coordinates(line));
                    if (!points.isEmpty()) {
                        // position takes the width, code the colour and host the encoded points,
                        // the same mapping OnlineMapHelper uses. Here all three are fixed values.
                        PolylineRecord record = new PolylineRecord();
                        record.url = name;
                        record.title = description;
                        record.host = CoordinateCodec.formatPoints(points, 0);
                        record.position = 5;
                        record.code = 0xFF0000FF;
                        record.visible = true;
                        data.createPolyline(fileId, record);
                    }
                }
                for (Element polygon : elements(placemark, "Polygon")) {
                    // Only the first outerBoundaryIs is read. Without one, the first coordinates
                    // element anywhere under the Polygon is used.
                    List<Element> outer = elements(polygon, "outerBoundaryIs");
                    List<GeoPoint> points = geoPoints(coordinates(outer.isEmpty() ? polygon : outer.get(0)));
                    if (!points.isEmpty()) {
                        PolygonRecord record = new PolygonRecord();
                        record.label = name;
                        record.kind = description;
                        record.comment = CoordinateCodec.formatPoints(points, 0);
                        // As in OnlineMapHelper, quantity holds the outline colour and index the
                        // fill colour. The fill differs from the outline only in its top byte.
                        record.step = 5;
                        record.quantity = 0xFF0000FF;
                        record.index = 0x0F0000FF;
                        record.enabled = true;
                        data.createPolygon(fileId, record);
                    }
                }
            }
        }

        private static void savePoint(long fileId, String name, String description, double[] lonLatAlt) {
            // Locale.US symbols keep a dot as the decimal separator on any device locale. There
            // are always seven decimals, e.g. 116.4 becomes 116.4000000.
            DecimalFormat format = new DecimalFormat("0.0000000", DecimalFormatSymbols.getInstance(Locale.US));
            // KML tuples are lon,lat, so index 1 is passed as latitude and index 0 as longitude.
            LatLng gcj = CoordConverter.toGcj02(lonLatAlt[1], lonLatAlt[0], 0);
            PointRecord record = new PointRecord();
            record.name = name;
            record.describe = description;
            record.latitude = format.format(lonLatAlt[1]);
            record.longitude = format.format(lonLatAlt[0]);
            // The file's coordinates are taken as WGS84, so the plain and WGS84 fields hold
            // identical text.
            record.wgsLatitude = record.latitude;
            record.wgsLongitude = record.longitude;
            record.gcjLatitude = format.format(gcj.latitude);
            record.gcjLongitude = format.format(gcj.longitude);
            // Altitude is stored only for three-value tuples, as String.valueOf text such as 35.0,
            // not in the seven-decimal format.
            if (lonLatAlt.length > 2) {
                record.altitude = String.valueOf(lonLatAlt[2]);
            }
            record.show = true;
            data.createRoomPointData(fileId, record);
        }

        private static List<GeoPoint> geoPoints(List<double[]> coords) {
            List<GeoPoint> points = new ArrayList<>();
            for (double[] c : coords) {
                GeoPoint point = new GeoPoint();
                point.setLatitude(c[1]);
                point.setLongitude(c[0]);
                points.add(point);
            }
            return points;
        }

        /** The tuples of the first coordinates element under parent. */
        private static List<double[]> coordinates(Element parent) {
            List<double[]> result = new ArrayList<>();
            List<Element> found = elements(parent, "coordinates");
            if (found.isEmpty()) {
                return result;
            }
            // Tuples are separated by any whitespace; e.g. "116.1,39.9,0 116.2,39.8" yields two.
            // An empty element yields one empty tuple, which is skipped.
            for (String tuple : found.get(0).getTextContent().trim().split("\\s+")) {
                String[] parts = tuple.split(",");
                if (parts.length < 2) {
                    continue;
                }
                // One unparsable value drops its whole tuple, and the remaining tuples are kept.
                // At most three values are read, so extra values are ignored.
                try {
                    double[] c = new double[parts.length > 2 ? 3 : 2];
                    for (int i = 0; i < c.length; i++) {
                        c[i] = Double.parseDouble(parts[i].trim());
                    }
                    result.add(c);
                } catch (NumberFormatException ignored) {
                }
            }
            return result;
        }

        private static List<Element> elements(Element parent, String tag) {
            List<Element> result = new ArrayList<>();
            NodeList list = parent.getElementsByTagName(tag);
            for (int i = 0; i < list.getLength(); i++) {
                result.add((Element) list.item(i));
            }
            return result;
        }

        private static String childText(Element parent, String tag) {
            // Unlike elements(), this checks direct children only and returns the first match's
            // trimmed text.
            for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && tag.equals(((Element) n).getTagName())) {
                    return n.getTextContent().trim();
                }
            }
            return null;
        }
    }
}
