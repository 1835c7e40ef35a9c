/*
 * Converts between coordinate strings of the form "lat,lng;lat,lng" and lists of map points, with
 * polygons written as several such strings joined by "&". Parsing can convert each point to WGS84
 * through Location3TheConvert. Writing passes every point through its ConverToGCJ2 with the given
 * outtype.
 */
package com.zalronex.coordinatemap.Class;

import com.amap.api.maps.model.LatLng;
import com.zalronex.coordinatemap.computing.Location3TheConvert;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;

public class StringToPoint {

    /**
     * A null string gives an empty list, and a segment whose numbers don't parse is skipped. Only
     * outtype 0 applies the WGS84 conversion. A segment with no comma throws
     * ArrayIndexOutOfBoundsException, which is not caught here.
     */
    public static List<LatLng> getGdPoints(String str,int outtype){
        List<LatLng> list=new ArrayList<LatLng>();
        if (str==null)
        {
           return list;
        }
        String[] strs=str.split(";");
        String[] points;
        for (int i = 0; i < strs.length; i++) {
            try {
                points=strs[i].split(",");
                LatLng gdPoint=new LatLng(Double.valueOf(points[0]), Double.valueOf(points[1]));
                if (outtype==0){
                    gdPoint=Location3TheConvert.ConverToWGS84(gdPoint.latitude,gdPoint.longitude,2);
                }
                list.add(gdPoint);
            }catch (NumberFormatException e){}
        }
        return  list;
    }

    public static String getPoints(List<LatLng> points,int outtype){
        StringBuffer stringBuffer=new StringBuffer();
        for (int i = 0; i < points.size(); i++) {
            LatLng p=Location3TheConvert.ConverToGCJ2(points.get(i).latitude,points.get(i).longitude,outtype);
            stringBuffer.append(p.latitude);
            stringBuffer.append(",");
            stringBuffer.append(p.longitude);
            // No separator follows the last point, so two points give "a,b;c,d".
            if (i<points.size()-1){
                stringBuffer.append(";");
            }
        }
        return  stringBuffer.toString();
    }

    public static String getGeoPoints(List<GeoPoint> points,int outtype){
        StringBuffer stringBuffer=new StringBuffer();
        for (int i = 0; i < points.size(); i++) {
            LatLng p=Location3TheConvert.ConverToGCJ2(points.get(i).getLatitude(),points.get(i).getLongitude(),outtype);
            stringBuffer.append(p.latitude);
            stringBuffer.append(",");
            stringBuffer.append(p.longitude);
            if (i<points.size()-1){
                stringBuffer.append(";");
            }
        }
        return  stringBuffer.toString();
    }


    /**
     * str must be non-null, unlike in getGdPoints. Each "&" part becomes one point list, and split
     * drops trailing empty parts.
     */
    public  static List<List<LatLng>> getPolyGonPoints(String str,int outtype){
        List<List<LatLng>> mlist=new ArrayList<>();
        String[] strsList= str.split("[&]");
        if (strsList.length>=1){
            for (int i = 0; i < strsList.length; i++) {
                List<LatLng> list=getGdPoints(strsList[i],outtype);
                mlist.add(list);
            }
        }
        return mlist;
    }
}
