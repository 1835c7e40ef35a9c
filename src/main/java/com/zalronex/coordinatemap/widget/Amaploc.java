/*
 * Draws the device position on an AMap as a rotated arrow marker with an accuracy circle around
 * it. The constructor adds both overlays at a fixed initial position. setlocation then moves,
 * rotates and resizes them for each fix, and re-adds them if clear() removed them.
 */
package com.zalronex.coordinatemap.widget;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.zalronex.coordinatemap.R;
import geo.CoordTransform;

public class Amaploc {
    /**
     * Both overlays sit at this position until the first setlocation call.
     */
    private LatLng latLng = new LatLng(39.9111,116.387);
    private AMap aMap;
    private BitmapDescriptor myLocationIcon;
    private MarkerOptions markerOptions;
    private Marker marker; // 定位雷达小球
    private CircleOptions circleOptions;
    private Circle circel; // 定位雷达范围
    private Context context;
    public Amaploc(Context context, AMap map) {
        aMap = map;
        this.context = context;
        myLocationIcon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                context.getResources(),
                R.mipmap.gps_navi));
        // The 0.5,0.5 anchor centres the icon on the point, so rotation turns it about the
        // position itself.
        markerOptions = new MarkerOptions().icon(myLocationIcon).position(latLng).anchor(0.5F, 0.5F); //初始化指南针图标
        circleOptions = new CircleOptions().center(latLng).radius(10).fillColor(context.getResources().getColor(R.color.fill_color)).strokeColor(context.getResources().getColor(R.color.transparent)).zIndex(1);

        marker = aMap.addMarker(markerOptions);
        marker.setClickable(false);
        circel = aMap.addCircle(circleOptions);
    }
    /**
     * A CoordType of 0 converts the GCJ-02 fix to WGS-84, and any other value draws it unchanged.
     * The marker turns by the negated bearing, and the circle radius equals the accuracy in
     * metres, so an accuracy of 25 gives a 25 m circle.
     */
    public void setlocation(AMapLocation mapLocation, int CoordType) {
        if (mapLocation == null) return;
        LatLng temp = new LatLng(mapLocation.getLatitude(), mapLocation.getLongitude());
        if (CoordType == 0) {
            CoordTransform.Point2 latLng = CoordTransform.gcj02ToWgs84(temp.latitude, temp.longitude);//地图使用84坐标系时转换定位坐标
            temp = new LatLng(latLng.lat, latLng.lng);
        }
        // Both option objects are refreshed even when the overlays are only moved, so a re-add
        // after clear() starts from the latest fix.
        markerOptions = new MarkerOptions().icon(myLocationIcon).position(temp).anchor(0.5F, 0.5F).rotateAngle(-mapLocation.getBearing());
        circleOptions.radius(mapLocation.getAccuracy()).center(temp);
        // clear() removes the marker and the circle together, so the marker's removed flag stands
        // for both.
        if (marker.isRemoved()) {
            marker = aMap.addMarker(markerOptions);
            marker.setClickable(false);
            circel = aMap.addCircle(circleOptions);
        } else {
            marker.setPosition(temp);
            marker.setRotateAngle(-mapLocation.getBearing());
            circel.setRadius(mapLocation.getAccuracy());
            circel.setCenter(temp);
        }
    }
    public void clear(){
        marker.remove();
        circel.remove();
    }
}
