/*
 * Finds which stored shape lies under a tapped coordinate, and rebuilds stored records as DrawPath
 * objects. findPolylineNear looks up each Long id through data, decodes the points with
 * CoordinateCodec, and returns the first polyline with a segment close enough to the tap.
 * findPolygonAt returns the first polygon whose ring contains the tap, tested by ray casting.
 * toPolygonShape and toPolylineShape copy record fields into a DrawPath of type 2 or 1 at the
 * given smoothing level.
 */
package app.drawing;

import com.amap.api.maps.model.LatLng;
import com.zalronex.coordinatemap.Activity.data;

import app.circle.model.ExtendedRecord;
import app.circle.model.SummaryRecord;

import java.util.Iterator;
import java.util.List;

import app.map.util.CoordinateCodec;

public abstract class MapHitTester
{


    public static DrawPath findPolylineNear(Double paramDouble1, Double paramDouble2, List paramList, float paramFloat, int paramInt)
    {
        Iterator localIterator = paramList.iterator();
        while (localIterator.hasNext())
        {
            // Ids with no stored record are skipped.
            SummaryRecord localSummaryRecord = data.findRoomSqlPolylineById((Long)localIterator.next());
            if (localSummaryRecord == null)
                continue;
            List localList = toPolylineShape(localSummaryRecord, paramInt).getLatLngs();
            // A polyline with fewer than two points leaves this loop empty and never matches.
            for (int i = 0; i < -1 + localList.size(); i++)
            {
                // Points are passed as (lon, lat), so paramDouble2 is the tap longitude;
                // kilometres times 1000 give metres, which are divided by paramFloat. For example,
                // 0.05 km with paramFloat 2 gives 25, a hit, while 0.06 km gives 30, a miss.
                int j = (int)(GeoDistance.segmentDistance(paramDouble2.doubleValue(), paramDouble1.doubleValue(), ((LatLng)localList.get(i)).longitude, ((LatLng)localList.get(i)).latitude, ((LatLng)localList.get(i + 1)).longitude, ((LatLng)localList.get(i + 1)).latitude) * 1000.0D / paramFloat);
                if (j < 30)
                    return toPolylineShape(localSummaryRecord, paramInt);
            }
        }
        return null;
    }

    public static DrawPath findPolygonAt(Double paramDouble1, Double paramDouble2,
                                         List paramList, int paramInt) {

        LatLng localLatLng = new LatLng(paramDouble1, paramDouble2);
        for (int i = 0; i < paramList.size(); ++i) {
            ExtendedRecord localExtendedRecord = data.findRoomSqlPolygonById((Long) paramList.get(i));
            // A missing record or a tap outside the ring moves on to the next id; the first match
            // in list order wins.
            if ((localExtendedRecord == null) || (!isInsidePolygon(toPolygonShape(localExtendedRecord, paramInt).getLatLngs(), localLatLng)))
                continue;

            return toPolygonShape(localExtendedRecord, paramInt);
        }
        return null;
    }

    // Ray casting: counts edge crossings above the point.
    public static boolean isInsidePolygon(List paramList, LatLng paramLatLng)
    {
        int i = 0;
        for (int j = 0; j < paramList.size(); j++)
        {
            LatLng localLatLng1 = (LatLng)paramList.get(j);
            LatLng localLatLng2 = (LatLng)paramList.get((j + 1) % paramList.size());
            // Edges of equal longitude never cross the north-pointing ray, and would divide by
            // zero below.
            if (localLatLng1.longitude == localLatLng2.longitude)
                continue;
            // The half-open longitude range [min, max) counts a shared vertex for only one of its
            // two edges.
            if (paramLatLng.longitude < Math.min(localLatLng1.longitude, localLatLng2.longitude))
                continue;
            if (paramLatLng.longitude >= Math.max(localLatLng1.longitude, localLatLng2.longitude))
                continue;
            // This is the latitude of the edge at the point's longitude; only crossings strictly
            // north of the point count. For a unit square and point (0.5, 0.5), the top edge
            // crosses at 1, the bottom edge at 0 is skipped and the sides are vertical, so one
            // crossing means inside.
            double d = (paramLatLng.longitude - localLatLng1.longitude) * (localLatLng2.latitude - localLatLng1.latitude) / (localLatLng2.longitude - localLatLng1.longitude) + localLatLng1.latitude;
            if (d <= paramLatLng.latitude)
                continue;
            i++;
        }
        // An odd crossing count means inside; an empty list gives false.
        return i % 2 == 1;
    }

    public static DrawPath toPolygonShape(ExtendedRecord paramExtendedRecord, int paramInt)
    {
        DrawPath localDrawPath = new DrawPath();
        localDrawPath.setTimestamp(paramExtendedRecord.serial);
        localDrawPath.setName(paramExtendedRecord.label);
        localDrawPath.setDescription(paramExtendedRecord.kind);
        localDrawPath.setSmoothLevel(paramInt);
        Integer localIndex = paramExtendedRecord.index;
        // Optional style values are applied only when present; otherwise the DrawPath keeps its
        // own values.
        if (localIndex != null)
            localDrawPath.setFillColor(localIndex.intValue());
        Integer localStep = paramExtendedRecord.step;
        if (localStep != null)
            localDrawPath.setStrokeWidth(localStep.intValue());
        Integer localQuantity = paramExtendedRecord.quantity;
        if (localQuantity != null)
            localDrawPath.setStrokeColor(localQuantity.intValue());
        localDrawPath.setType(2);
        // Points are decoded from the record's comment string at the requested smoothing level and
        // copied in order.
        List localList = CoordinateCodec.parseLatLngs(paramExtendedRecord.comment, paramInt);
        for (int i = 0; i < localList.size(); i++)
        {
            GeoPoint localGeoPoint = new GeoPoint();
            localGeoPoint.setLatitude(((LatLng)localList.get(i)).latitude);
            localGeoPoint.setLongitude(((LatLng)localList.get(i)).longitude);
            localDrawPath.addPoint(localGeoPoint);
        }
        return localDrawPath;
    }

    public static DrawPath toPolylineShape(SummaryRecord paramSummaryRecord, int paramInt)
    {
        DrawPath localDrawPath = new DrawPath();
        localDrawPath.setTimestamp(paramSummaryRecord.sourceId);
        localDrawPath.setName(paramSummaryRecord.url);
        localDrawPath.setSmoothLevel(paramInt);
        localDrawPath.setDescription(paramSummaryRecord.title);
        localDrawPath.setType(1);
        Integer localPosition = paramSummaryRecord.position;
        if (localPosition != null)
            localDrawPath.setStrokeWidth(localPosition.intValue());
        Integer localCode = paramSummaryRecord.code;
        if (localCode != null)
            localDrawPath.setStrokeColor(localCode.intValue());
        // Polyline points are decoded from the record's host string.
        List localList = CoordinateCodec.parseLatLngs(paramSummaryRecord.host, paramInt);
        for (int i = 0; i < localList.size(); i++)
        {
            GeoPoint localGeoPoint = new GeoPoint();
            localGeoPoint.setLatitude(((LatLng)localList.get(i)).latitude);
            localGeoPoint.setLongitude(((LatLng)localList.get(i)).longitude);
            localDrawPath.addPoint(localGeoPoint);
        }
        return localDrawPath;
    }
}
