/*
 * Converts between text-encoded coordinate lists and LatLng objects. Each pair is stored as
 * "lat,lng", and pairs are joined by ";". parseGroups adds a further "&" level, producing one list
 * per group, and hands each group to parseLatLngs. The formatting methods send every point through
 * CoordConverter.toGcj02 with the caller's isgcj flag. Parsing sends a point through
 * CoordConverter.toWgs84 only when isgcj is 0.
 */
package app.map.util;

import com.amap.api.maps.model.LatLng;

import geo.CoordConverter;
import app.drawing.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public abstract class CoordinateCodec {
    // Parse the stored coordinates
    public static List<LatLng> parseLatLngs(String points, int isgcj) {
        List<LatLng> latlngs = new ArrayList<LatLng>();
        LatLng  latlng;
        if (points == null) return latlngs;
        String latlngStr[] = points.split(";");
        for (int i = 0; i < latlngStr.length; i++) {
            try {
                String lls[] = latlngStr[i].split(",");
                latlng = new LatLng(Double.valueOf(lls[0]), Double.valueOf(lls[1]));
                if (isgcj == 0) {
                    latlng = CoordConverter.toWgs84(latlng.latitude, latlng.longitude, 2);
                }
            } catch (NumberFormatException ex) {
                continue; 
            }
            latlngs.add(latlng);
        }
        return latlngs;
    }
    
    // Format the coordinates as "lat,lng;lat,lng"
    public static String formatPoints(List<GeoPoint> points, int isgcj) {
        StringBuffer strBuffer = new StringBuffer();
        LatLng  latlng;
        for (int i = 0; i < points.size(); i++) {
            latlng = CoordConverter.toGcj02(points.get(i).getLatitude(), points.get(i).getLongitude(), isgcj);
            strBuffer.append(latlng.latitude);
            strBuffer.append(",");
            strBuffer.append(latlng.longitude);
            // The separator goes only between points, so two points give "a,b;c,d" with no
            // trailing ";", and an empty list gives "".
            if (i < (points.size() - 1)) {
                strBuffer.append(";");
            }
        }
        return strBuffer.toString();
    }

    /**
     * Uses the same encoding as formatPoints, but reads latitude and longitude straight from the
     * LatLng fields.
     */
    public static String formatLatLngs(List<LatLng> points, int isgcj) {
        StringBuffer strBuffer = new StringBuffer();
        LatLng  latlng;
        for (int i = 0; i < points.size(); i++) {
            latlng = CoordConverter.toGcj02(points.get(i).latitude, points.get(i).longitude, isgcj);
            strBuffer.append(latlng.latitude);
            strBuffer.append(",");
            strBuffer.append(latlng.longitude);
            if (i < (points.size() - 1)) {
                strBuffer.append(";");
            }
        }
        return strBuffer.toString();
    }

    public static List<List<LatLng>> parseGroups(String points, int isgcj) {
        List<List<LatLng>> includePoints;
        includePoints = new ArrayList<List<LatLng>>();
        // Unlike parseLatLngs, this method needs a non-null points string. Each "&"-separated
        // group becomes its own list, so the empty middle group in "1,2&&3,4" becomes an empty
        // inner list.
        String[] groupsStr = points.split("[&]");
        // String.split drops trailing empty strings, so input made only of separators, such as
        // "&&", reaches this branch and returns an empty list.
        if (groupsStr.length < 1) {
            return includePoints;
        } else {
            for (int i = 0; i < groupsStr.length; i++) {
                List<LatLng> latlngs = parseLatLngs(groupsStr[i], isgcj);
                includePoints.add(latlngs);
            }
            return includePoints;
        }

    }
}
